// Replacement for a renamed TLS-library type: the parameters a resumable session keeps; X1.m_2
// holds them under its short names.
package tls;

/**
 * Parameters of a resumable session.
 */
public abstract class SessionState {
}
