/*
 * Ties one handshake to the TlsConnection it runs on, set once at construction.
 */
package app.holder;

/**
 * Handshake bookkeeping of one TLS connection.
 */
public final class HandshakeState {
    public final TlsConnection connection;

    public HandshakeState(TlsConnection connection) {
        this.connection = connection;
    }
}
