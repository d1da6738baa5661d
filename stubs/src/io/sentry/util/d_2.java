// Replacement for a renamed crash-reporting SDK type that T1's kind 5 wraps around an L0.A_2;
// nothing reads it further.
package io.sentry.util;

/**
 * Holds the store it is made with.
 */
public final class d_2 {
    public final L0.A_2 store;

    public d_2(L0.A_2 store) {
        this.store = store;
    }
}
