// Replacement for a renamed logging-facade interface: a logger known by its name.
package logapi;

/**
 * A named logger.
 */
public interface Logger {
    String getName();
}
