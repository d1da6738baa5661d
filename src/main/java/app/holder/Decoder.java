/*
 * An IOException whose message and description field both carry the alert number, so callers can
 * catch it as an ordinary I/O failure.
 */
package app.holder;

import java.io.IOException;

/**
 * A fatal TLS error, carrying the alert description to send or that was received.
 */
public class Decoder extends IOException {
    public final short description;

    public Decoder(short description, Throwable cause) {
        super("TLS fatal alert " + description, cause);
        this.description = description;
    }
}
