// Replacement for a crypto-library type: a message digest, backed by java.security; K1.d_2 is
// the same digest under short names.
package crypto;

import primitives.FrameHeader;

/**
 * Message digest with update, finish and reset.
 */
public class Digest extends FrameHeader {

    public Digest(String algorithm) {
        super(algorithm);
    }

    public int getDigestSize() {
        return keyLength();
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    public void reset() {
        digest.reset();
    }

    /** Finishes the digest into out at offset, resets it and returns the digest size. */
    public int finish(int offset, byte[] out) {
        byte[] result = digest.digest();
        System.arraycopy(result, 0, out, offset, result.length);
        return result.length;
    }
}
