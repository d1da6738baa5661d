/*
 * For each integer id in a shared NodeHashTable2, stores a pair of parallel int arrays in which
 * slot i holds a key and a value. An empty slot has key -1 and value 0. Static methods read a
 * slot, sum values by key, reset a table and write a slot, growing the arrays on demand.
 */
package app.render;

public final class ValueTable extends LinkNode {

    public static NodeHashTable2 cache = new NodeHashTable2(32);
    public int[] keys;
    public int[] values;

    public static int sumByKey(int id, int key) {
        ValueTable item = (ValueTable) cache.find(id);

        if (item == null) return 0;

        // Key -1 marks empty slots, so asking for it returns 0 rather than summing those slots.
        if (key == -1) return 0;

        int combinedValue = 0;

        for (int i = 0; i < item.values.length; i++) {
            if (item.keys[i] == key)  combinedValue += item.values[i];
        }

        return combinedValue;
    }

    public static int getKey(int id, int idx) {
        ValueTable item = (ValueTable) cache.find(id);

        if (item == null) return -1;

        // Missing ids and out-of-range slots read as an empty key here; getValue reads them as 0.
        if (idx < 0 || idx >= item.keys.length) return -1;

        return item.keys[idx];
    }

    public static int getValue(int id, int idx) {
        ValueTable item = (ValueTable) cache.find(id);
        if (item == null) {
            return 0;
        } else if (idx >= 0 && idx < item.values.length) {
            return item.values[idx];
        } else {
            return 0;
        }
    }

    public static void clear(int id) {
        ValueTable item = (ValueTable) cache.find(id);
        if (item != null) {
            // Resets every slot to empty but keeps the array length.
            for (int i = 0; i < item.keys.length; i++) {
                item.keys[i] = -1;
                item.values[i] = 0;
            }
        }
    }

    public static void put(int id, int idx, int key, int value) {
        ValueTable item = (ValueTable) cache.find(id);
        if (item == null) {
            item = new ValueTable();
            item.keys = new int[] { -1 };
            item.values = new int[] { 0 };
            cache.put(item, id);
        }

        // Grows to exactly idx+1 slots, copying the old slots and marking the gap empty. Example:
        // a one-slot table written at idx 3 keeps slot 0, empties slots 1 and 2, and writes slot
        // 3.
        if (item.keys.length <= idx) {
            int[] newKeys = new int[idx + 1];
            int[] newValues = new int[idx + 1];

            for (int i = 0; i < item.keys.length; i++) {
                newKeys[i] = item.keys[i];
                newValues[i] = item.values[i];
            }

            for (int i = item.keys.length; i < idx; i++) {
                newKeys[i] = -1;
                newValues[i] = 0;
            }

            item.keys = newKeys;
            item.values = newValues;
        }

        item.keys[idx] = key;
        item.values[idx] = value;
    }
}
