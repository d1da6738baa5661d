package app.render;

/**
 * A definition kept in an LruCache; the same node as LinkedNode2 under the name its users give.
 */
public class Node extends LinkedNode2 {
}
