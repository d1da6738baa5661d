/*
 * Stores ints in a fixed-size array, counting how many are in use.
 */
package collect;

/**
 * A list of ints in a fixed array; the first size entries are in use.
 */
public final class IntList {
	public int[] values;
	public int size;

	/** Makes an empty list with room for capacity values. */
	public IntList(int capacity) {
		// size starts at 0.
		this.values = new int[capacity];
	}
}
