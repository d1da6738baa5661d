/*
 * Maps int keys to their array index using an open-addressed, linearly probed table stored as
 * key/index pairs in slots; mode 2 builds it, and other modes keep the given array as it is.
 */
package app.render;

public class IntHashTable {

	public int[] slots;

	public IntHashTable(int[] keys, int mode) {
		switch (mode) {
			case 2:
				int tableSize = 1;
				// tableSize becomes the smallest power of two above 1.5 times the key count: 5
				// keys give 7, so 8, which leaves empty slots that end every probe.
				while (tableSize <= (keys.length >> 1) + keys.length) {
					tableSize <<= 1;
				}

				// Each slot holds a key followed by its index; -1 marks an empty slot
				slots = new int[tableSize << 1];
				for (int i = 0; i < tableSize << 1; i++) {
					slots[i] = -1;
				}

				for (int i = 0; i < keys.length; i++) {
					int key = keys[i];
					int pos = (key & tableSize - 1);
					while (slots[pos + pos + 1] != -1) {
						pos = (pos + 1) & (tableSize - 1);
					}
					slots[pos + pos] = keys[i];
					slots[pos + pos + 1] = i;
				}
				break;
			default:
				this.slots = keys;
				break;
		}
	}

	public int lookup(int key) {
		int mask = (slots.length >> 1) - 1;
		int pos = key & mask;
		while (true) {
			int valueIndex = pos + pos + 1;
			int storedValue = slots[valueIndex];
			if (storedValue == -1) {
				return -1;
			}
			if (slots[pos + pos] == key) {
				return storedValue;
			}
			pos = (pos + 1) & mask;
		}
	}

	public synchronized void clear() {
		slots = null;
	}

	public IntHashTable(int mode) {
		switch (mode) {
			case 1:
				Camera.reset();
				break;
			default:
				slots = new int[4096];
				break;
		}
	}
}
