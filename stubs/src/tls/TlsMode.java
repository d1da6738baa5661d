// Replacement for a renamed TLS-library type: the mode a protocol phase runs in.
package tls;

/**
 * A protocol phase's mode number.
 */
public final class TlsMode {
    public final int mode;

    public TlsMode(int mode) {
        this.mode = mode;
    }
}
