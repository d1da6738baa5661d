// Replacement for a renamed crypto-library type: a stream cipher, backed by javax.crypto.
package cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stream cipher that keeps its state from one call to the next.
 */
public final class ByteCipher {
    public final Cipher cipher;

    public ByteCipher(String algorithm, boolean encrypt, byte[] key) throws GeneralSecurityException {
        this.cipher = Cipher.getInstance(algorithm);
        this.cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
    }

    /** Processes length bytes of in from inOff into out at outOff. */
    public void process(byte[] in, int inOff, int length, byte[] out, int outOff) {
        try {
            this.cipher.update(in, inOff, length, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
