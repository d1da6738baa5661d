// Replacement for a renamed logging-facade interface: hands out one named logger per name.
package logapi;

/**
 * Hands out loggers by name.
 */
public interface LoggerProvider {
    Logger getLogger(String name);
}
