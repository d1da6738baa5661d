// Replacement for a renamed crypto-library type: crypto.Digest under the short names the client
// hello code uses.
package K1;

/**
 * Message digest.
 */
public final class d_2 extends crypto.Digest {

    public d_2(String algorithm) {
        super(algorithm);
    }

    /** Returns the digest size in bytes. */
    public int g() {
        return getDigestSize();
    }

    public void update(byte value) {
        digest.update(value);
    }

    /** Finishes the digest into out at offset, resets it and returns the digest size. */
    public int a(int offset, byte[] out) {
        return finish(offset, out);
    }
}
