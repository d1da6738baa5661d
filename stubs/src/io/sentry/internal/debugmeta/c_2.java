// Replacement for a renamed library holder class shared by several libraries: one object whose kind
// says what its two slots hold (for TLS, kind 11 is the record protection a connection starts with,
// which leaves records in clear; a session keeps its id in L).
package io.sentry.internal.debugmeta;

/**
 * Two-slot holder whose meaning depends on its kind.
 */
public class c_2 {
    public final int kind;
    public final boolean flag;
    public Object L;
    public Object M;

    public c_2(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    /**
     * Lazy value: M holds the initializer until the value is computed into L.
     */
    public c_2(lazy.LazyInitializer initializer) {
        this(0, false);
        this.M = initializer;
    }
}
