// Replacement for the renamed logger factory of the SLF4J logging facade. Loggers write through
// java.util.logging, which the platform routes to its log.
package j2;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class c_2 {
    /**
     * Whether callers check that a logger's name matches the class asking for it; set by the
     * system property slf4j.detectLoggerNameMismatch.
     */
    public static final boolean d = Boolean.getBoolean("slf4j.detectLoggerNameMismatch");

    private c_2() {}

    /**
     * Returns the logger of the given name.
     */
    public static b b(String name) {
        Logger target = Logger.getLogger(name);
        return new b() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void j(String message, Throwable cause) {
                target.log(Level.SEVERE, message, cause);
            }
        };
    }
}
