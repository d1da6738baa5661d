// Replacement for the renamed androidx collection array map: keys and values kept side by side,
// reachable by key or by index.
package collection;

import java.util.ArrayList;

/**
 * A small map that keeps its entries in insertion order and gives them by index.
 */
public class IndexMap {
    /**
     * Entries keep insertion order here; androidx ArrayMap orders them by key hash code instead.
     */
    public final ArrayList<Object> keys = new ArrayList<>();
    public final ArrayList<Object> values = new ArrayList<>();

    /** The index of the key, or -1 when it is absent. */
    public int indexOfKey(Object key) {
        // Absent keys give exactly -1 here; androidx ArrayMap promises only some negative value.
        return keys.indexOf(key);
    }

    /** The value stored for the key, or defaultValue when the key is absent. */
    public Object getOrDefault(Object key, Object defaultValue) {
        int index = indexOfKey(key);
        return index >= 0 ? values.get(index) : defaultValue;
    }

    /** Stores the value for the key and returns the value it replaced, or null. */
    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    /** Removes the key and returns its value, or null when it was absent. */
    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    /** Removes the entry at the index and returns its value. */
    public Object removeAt(int index) {
        keys.remove(index);
        return values.remove(index);
    }

    /** The value of the entry at the index. */
    public Object valueAt(int index) {
        return values.get(index);
    }
}
