// Replacement for a renamed TLS-library type: the running hash of the handshake messages.
package X1;

import java.util.Hashtable;

/**
 * Keeps the handshake transcript; hashes are taken over it when needed.
 */
public final class f {
    public s_2 a;
    public S1.c_2 b;
    public Hashtable c;
    public Object d;

    /** Returns the hash of the transcript so far. */
    public byte[] hash(String algorithm) {
        K1.d_2 digest = new K1.d_2(algorithm);
        byte[] out = new byte[digest.g()];
        digest.update(b.toByteArray(), 0, b.size());
        digest.a(0, out);
        return out;
    }
}
