// Replacement for a renamed crypto-library type: a message digest, under the short names the
// client hello code uses; the digest itself is primitives.FrameHeader.
package K1;

/**
 * Message digest.
 */
public final class d_2 extends primitives.FrameHeader {

    public d_2(String algorithm) {
        super(algorithm);
    }

    /** Returns the digest size in bytes. */
    public int g() {
        return keyLength();
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    public void update(byte value) {
        digest.update(value);
    }

    /** Finishes the digest into out at offset, resets it and returns the digest size. */
    public int a(int offset, byte[] out) {
        byte[] result = digest.digest();
        System.arraycopy(result, 0, out, offset, result.length);
        return result.length;
    }
}
