/*
 * Abstract LinkedNode2 subtype whose only member is a static LruCache created with 64.
 */
package app.render;

public abstract class CachedDef extends LinkedNode2 {

    public static final LruCache cache;

    static {
        cache = new LruCache(64);
    }
}
