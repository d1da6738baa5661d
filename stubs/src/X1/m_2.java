// Replacement for a renamed TLS-library type: the parameters of a resumable session.
package X1;

/**
 * Cipher suite a and compression method b of a session.
 */
public final class m_2 extends tls.SessionState {
    public int a;
    public short b;
}
