package app.render;

/**
 * Base node type holding a shared cache.
 */
public abstract class ObjectCache extends LinkedNode2 {

    /**
     * Shared cache instance.
     */
    public static final LruCache cache = new LruCache(64);

}
