/*
 * An abstract linked-node base whose subclasses all share one static LruCache of capacity 64.
 */
package app.map.region;

import app.render.LinkedNode2;
import app.render.LruCache;

public abstract class ResourceCache extends LinkedNode2 {

	public static final LruCache cache = new LruCache(64);
}
