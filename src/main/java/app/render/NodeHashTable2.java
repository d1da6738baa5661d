/*
 * Hashes LinkNode entries into circular bucket lists chosen by key & (bucketCount - 1), so the
 * capacity must be a power of two. first and next, or the iterator, walk every node bucket by
 * bucket.
 */
package app.render;

import java.util.Iterator;
import app.map.region.NodeIterator;

public final class NodeHashTable2 implements Iterable {
   public LinkNode lastReturned;
   public int cursorIndex;
   public final int bucketCount;
   public LinkNode lookupCursor;
   public final LinkNode[] buckets;

   public NodeHashTable2(int capacity) {
      this.cursorIndex = 0;
      this.bucketCount = capacity;
      this.buckets = new LinkNode[capacity];

      for(int i = 0; i < capacity; ++i) {
         LinkNode head = this.buckets[i] = new LinkNode();
         head.next = head;
         head.prev = head;
      }

   }

   /**
    * Scans the bucket from its head; lookupCursor ends on the node after a match, or null on a
    * miss. Duplicate keys are allowed, and the earliest inserted wins.
    */
   public final LinkNode find(long key) {
      int bucket = (int)((long)(this.bucketCount - 1) & key);
      LinkNode head = this.buckets[bucket];
      this.lookupCursor = head.next;

      LinkNode node;
      for(node = this.lookupCursor; head != node; node = this.lookupCursor) {
         if (node.key == key) {
            this.lookupCursor = node.next;
            return node;
         }

         this.lookupCursor = node.next;
      }

      this.lookupCursor = null;
      return null;
   }

   public final LinkNode first() {
      this.cursorIndex = 0;
      return this.next();
   }

   /**
    * Unlinks the node from any list it is in, then appends it at the tail of its bucket.
    */
   public final void put(LinkNode node, long key) {
      if (node.prev != null) {
         node.unlink();
      }

      int bucket = (int)((long)(this.bucketCount - 1) & key);
      LinkNode head = this.buckets[bucket];
      node.prev = head.prev;
      node.next = head;
      node.prev.next = node;
      node.next.prev = node;
      node.key = key;
   }

   public final LinkNode next() {
      LinkNode node;
      // lastReturned holds the node after the one last returned; while it is not the current
      // bucket's head, that bucket still has nodes.
      if (this.cursorIndex > 0 && this.buckets[this.cursorIndex - 1] != this.lastReturned) {
         node = this.lastReturned;
         this.lastReturned = this.lastReturned.next;
         return node;
      } else {
         LinkNode head;
         do {
            if (this.cursorIndex >= this.bucketCount) {
               return null;
            }

            head = this.buckets[this.cursorIndex++];
            node = head.next;
         } while(head == node);

         this.lastReturned = node.next;
         return node;
      }
   }

   @Override
   public final Iterator iterator() {
      return new NodeIterator(this);
   }
}
