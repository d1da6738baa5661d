/*
 * Holds one static LruCache of 64 entries shared by all subclasses.
 */
package app.render;

public abstract class ModelCacheBase extends LinkedNode2 {

   public static final LruCache modelCache = new LruCache(64);

}
