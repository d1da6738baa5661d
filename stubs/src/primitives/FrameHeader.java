// Replacement for a renamed crypto-library type: a message digest, backed by java.security.
package primitives;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digest over the JDK implementation of the named algorithm.
 */
public class FrameHeader {
    public final MessageDigest digest;

    public FrameHeader(String algorithm) {
        try {
            this.digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }

    /** Returns the digest size in bytes, which is also the HMAC key size used with it. */
    public int keyLength() {
        return digest.getDigestLength();
    }
}
