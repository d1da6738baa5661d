// Replacement for the renamed Kotlin runtime holder of a captured variable that a lambda sets.
package intrinsics;

/**
 * A mutable box for one value.
 */
public final class ValueHolder {
    public Object value;
}
