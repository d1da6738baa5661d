/*
 * Gives every subclass one shared least-recently-used cache, created once with capacity 64.
 */
package app.render;

public abstract class CacheBase extends LinkedNode2 {
    public static final LruCache cache;

    public CacheBase() {
    }

    static {
        cache = new LruCache(64);
    }
}
