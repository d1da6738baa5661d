/*
 * Abstract node base; every subclass shares one static 64-sized LruCache.
 */
package app.render;

public abstract class CachedType extends LinkedNode2 {
   public static final LruCache cache = new LruCache(64);

   public CachedType() {
   }
}
