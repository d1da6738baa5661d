/*
 * Gives every subclass one shared static LruCache, constructed with 64.
 */
package app.render;

public abstract class CacheHolder extends LinkedNode2 {
  public static final LruCache cache = new LruCache(64);
}
