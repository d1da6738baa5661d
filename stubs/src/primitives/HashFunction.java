// Replacement for a renamed crypto-library type: a signature verifier, backed by java.security.
package primitives;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Hashes the signed data as it comes and checks a signature over it.
 */
public final class HashFunction {
    public final Signature signature;

    public HashFunction(String algorithm, PublicKey key) throws GeneralSecurityException {
        this.signature = Signature.getInstance(algorithm);
        this.signature.initVerify(key);
    }

    /** Adds the first length bytes of data. */
    public void update(int length, byte[] data) {
        try {
            signature.update(data, 0, length);
        } catch (SignatureException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns whether sig is a valid signature of everything added. */
    public boolean verify(byte[] sig) {
        try {
            return signature.verify(sig);
        } catch (SignatureException e) {
            return false;
        }
    }
}
