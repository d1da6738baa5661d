// Replacement for a renamed crash-reporting SDK Android type that T1's default kind makes around
// io.sentry.L0_2.K; nothing reads it further.
package io.sentry.android.core;

/**
 * Holds the instance it is made with.
 */
public final class F_2 {
    public final io.sentry.L0_2 source;

    public F_2(io.sentry.L0_2 source) {
        this.source = source;
    }
}
