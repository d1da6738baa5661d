// Replacement for a renamed crash-reporting SDK type whose shared instance K T1's default kind
// passes on.
package io.sentry;

/**
 * Has one shared instance, K.
 */
public final class L0_2 {
    public static final L0_2 K = new L0_2();

    private L0_2() {
    }
}
