/*
 * Holds an int key, which stays mutable, beside a fixed object value.
 */
package app.render;

public final class IntObjectPair {

	public final Object value;

	public int key;

	public IntObjectPair(int key, Object value) {
		this.value = value;
		this.key = key;
	}

}
