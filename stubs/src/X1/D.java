// Replacement for a renamed TLS-library type: a fatal alert, the same thing as app.holder.Decoder.
package X1;

/**
 * A fatal TLS error, carrying the alert description sent or received.
 */
public final class D extends app.holder.Decoder {

    public D(short description, Throwable cause) {
        super(description, cause);
    }
}
