/*
 * Stores the owner and kind of value for one lazy value's initializer.
 */
package lazy;

/**
 * The initializer of a lazy value: its owner and the kind of value it computes.
 */
public final class LazyInitializer {
    public final Object owner;
    public final int kind;

    public LazyInitializer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
