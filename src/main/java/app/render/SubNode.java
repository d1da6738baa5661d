/*
 * Linked node carrying an index, a group reference and a kind byte.
 */
package app.render;

public final class SubNode extends LinkedNode2 {
   public int index;
   public CacheGroup archive;
   public byte kind;
}
