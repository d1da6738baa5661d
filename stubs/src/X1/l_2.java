// Replacement for a renamed TLS-library type: the security parameters of one connection.
package X1;

/**
 * Values negotiated during the handshake.
 */
public final class l_2 {
    /** Selected cipher suite, or -1. */
    public int a;
    /** Compression method. */
    public int b;
    public int c;
    public int d;
    public byte[] e;
    /** Client random. */
    public byte[] f;
    /** Server random. */
    public byte[] g;
    /** Master secret. */
    public byte[] h;
    /** Selected named curve, or -1. */
    public int i;
    public boolean j;
    public boolean k;
    public boolean l;
}
