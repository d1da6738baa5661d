// Replacement for the renamed RecyclerView child-helper bit list: one bit per raw child index,
// set for hidden children.
package app.core;

import java.util.BitSet;

/**
 * A list of bits that grows on demand; insert and remove shift the bits after the index.
 */
public final class ChildBucket {
    private BitSet bits = new BitSet();

    public boolean get(int index) {
        return bits.get(index);
    }

    /**
     * Inserts a bit at index, moving the bits at and after it up by one.
     */
    public void insert(int index, boolean value) {
        BitSet moved = bits.get(0, index);
        BitSet tail = bits.get(index, Math.max(index, bits.length()));
        for (int i = tail.nextSetBit(0); i >= 0; i = tail.nextSetBit(i + 1)) {
            moved.set(index + 1 + i);
        }
        moved.set(index, value);
        bits = moved;
    }

    /**
     * Removes the bit at index, moving the later bits down by one, and returns whether it was set.
     */
    public boolean remove(int index) {
        boolean value = bits.get(index);
        BitSet moved = bits.get(0, index);
        BitSet tail = bits.get(index + 1, Math.max(index + 1, bits.length()));
        for (int i = tail.nextSetBit(0); i >= 0; i = tail.nextSetBit(i + 1)) {
            moved.set(index + i);
        }
        bits = moved;
        return value;
    }

    /**
     * Counts the set bits below index.
     */
    public int countOnesBefore(int index) {
        return bits.get(0, index).cardinality();
    }

    @Override
    public String toString() {
        return bits.toString();
    }
}
