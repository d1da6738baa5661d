package client;

import app.render.LinkedNode2;

/**
 * A node that a least-recently-used cache can hold; the cache keeps it by key and usage.
 */
public class CacheNode extends LinkedNode2 {
}
