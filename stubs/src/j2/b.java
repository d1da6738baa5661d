// Replacement for the renamed logger interface of the SLF4J logging facade: only the calls the tree makes.
package j2;

/**
 * A named logger. In a message each "{}" takes the next argument; a Throwable left over as the
 * last argument is logged as the cause.
 */
public interface b {
    String getName();

    /**
     * Logs a warning with its cause.
     */
    void j(String message, Throwable cause);

    /**
     * Logs an informational message.
     */
    void log(String message);

    /**
     * Logs a warning.
     */
    void warn(String format, Object... args);

    /**
     * Logs an error with its cause.
     */
    void error(String message, Throwable cause);

    /**
     * Logs a debug message with one argument.
     */
    void m(String format, Object arg);

    /**
     * Logs a debug message.
     */
    void b(String format, Object... args);

    /**
     * Logs a trace message with one argument.
     */
    void f(String format, Object arg);
}
