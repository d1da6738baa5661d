/*
 * Base for cached animation nodes; all subclasses share one static 64-entry LruCache.
 */
package app.render;

public abstract class AnimationCacheBase extends LinkedNode2 {

	public static final LruCache cache = new LruCache(64);

}
