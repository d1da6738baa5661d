// Replacement for the renamed androidx sparse collection whose removals only mark a slot; the
// marked slots are dropped the next time the list is read.
package collection;

/**
 * A list of values where removal writes REMOVED into the slot and sets dirty; size and get first
 * drop the removed slots, so indexes always count live values only.
 */
public class TrackedList {
    /** Marks a removed slot. */
    public static final Object REMOVED = new Object();
    public Object[] items = new Object[10];
    public int count;
    public boolean dirty;

    /** The number of live values. */
    public int size() {
        compact();
        return count;
    }

    /** The live value at index. */
    public Object get(int index) {
        compact();
        return items[index];
    }

    private void compact() {
        if (!dirty) {
            return;
        }
        int live = 0;
        for (int i = 0; i < count; i++) {
            if (items[i] != REMOVED) {
                items[live++] = items[i];
            }
        }
        for (int i = live; i < count; i++) {
            items[i] = null;
        }
        count = live;
        dirty = false;
    }
}
