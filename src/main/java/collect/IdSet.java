/*
 * Holds a fixed set made from the first count elements of an array, for membership checks.
 */
package collect;

import java.util.HashSet;

/**
 * A set of the first count elements of an array, fixed once built.
 */
public final class IdSet {
    /**
     * Private with no mutating methods, so the contents never change after of returns.
     */
    private final HashSet<Object> elements;

    private IdSet(HashSet<Object> elements) {
        this.elements = elements;
    }

    /** Builds the set from elements[0..count). */
    public static IdSet of(int count, Object[] elements) {
        // Equal elements collapse into one. A count larger than the array's length throws while
        // copying.
        HashSet<Object> set = new HashSet<>();
        for (int i = 0; i < count; i++) {
            set.add(elements[i]);
        }
        return new IdSet(set);
    }

    /** Whether the set holds an element equal to value. */
    public boolean contains(Object value) {
        return this.elements.contains(value);
    }
}
