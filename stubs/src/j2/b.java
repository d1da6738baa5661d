// Replacement for the renamed logger interface of the SLF4J logging facade: only the calls the tree makes.
package j2;

/**
 * A named logger.
 */
public interface b {
    String getName();

    /**
     * Logs an error message with its cause.
     */
    void j(String message, Throwable cause);
}
