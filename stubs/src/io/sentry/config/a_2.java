// Replacement for a renamed helper class of the crash-reporting SDK, with the one argument check
// the program calls.
package io.sentry.config;

/**
 * Argument checks.
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Throws an IllegalArgumentException with the message when the condition does not hold.
     */
    public static void q(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
