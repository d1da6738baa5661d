/*
 * Gives every subclass one shared LruCache of capacity 64.
 */
package app.render;

public abstract class SharedCache extends LinkedNode2 {
	public static final LruCache cache;

	static {
		cache = new LruCache(64);
	}
}
