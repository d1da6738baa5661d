package app.holder;

/**
 * Marker of the objects that carry a TLS connection's shared state.
 */
public interface IntTable {
}
