/*
 * Hashes LinkNode instances by a long key into fixed buckets, each a circular doubly linked list
 * headed by a sentinel node. insert and get find the bucket by masking the key with capacity - 1,
 * so capacity should be a power of two. takeNext walks all nodes bucket by bucket using nextIndex
 * and cursor, and iterator wraps the table in a ListIterator.
 */
package app.render;

import app.util.UnknownSizeIterable;
import java.util.Iterator;

public final class NodeHashTable
   implements Iterable, UnknownSizeIterable {

   public final int capacity;
   public final LinkNode[] buckets;
   public int nextIndex;
   public LinkNode cursor;


   public NodeHashTable(int size) {
      this.nextIndex = 0;
      this.capacity = size;
      this.buckets = new LinkNode[size];

      for(int bucketIndex = 0; bucketIndex < size; ++bucketIndex) {
         // Each sentinel links to itself, which is how an empty bucket is recognized.
         LinkNode headNode = this.buckets[bucketIndex] = new LinkNode();
         headNode.next = headNode;
         headNode.prev = headNode;
      }

   }

   public final void clear() {
      for(int bucketIndex = 0; bucketIndex < this.capacity; ++bucketIndex) {
         LinkNode headNode = this.buckets[bucketIndex];

         // Re-reads headNode.next on each step because unlink removes the current first node.
         for(LinkNode node = headNode.next; headNode != node; node = headNode.next) {
            node.unlink();
         }
      }

      this.cursor = null;
   }

   public final LinkNode takeNext() {
      // Stays within the current bucket until the cursor comes back around to that bucket's
      // sentinel.
      if(this.nextIndex > 0 && this.buckets[this.nextIndex - 1] != this.cursor) {
         LinkNode node = this.cursor;
         this.cursor = node.next;
         return node;
      } else {
         LinkNode candidate;
         do {
            if(this.nextIndex >= this.capacity) {
               return null;
            }

            candidate = this.buckets[this.nextIndex++].next;
         } while(this.buckets[this.nextIndex - 1] == candidate);

         this.cursor = candidate.next;
         return candidate;
      }
   }

   public final void insert(LinkNode node, long hash) {
      // A node still linked elsewhere is removed first, so a node is never in two lists at once.
      if(node.prev != null) {
         node.unlink();
      }

      // Example: capacity 16 and key 35 give bucket 3. New nodes go at the tail, just before the
      // sentinel.
      LinkNode bucketHead = this.buckets[(int)((long)(this.capacity - 1) & hash)];
      node.prev = bucketHead.prev;
      node.next = bucketHead;
      node.prev.next = node;
      node.next.prev = node;
      node.key = hash;
   }

   public final LinkNode get(long hash) {
      LinkNode bucketHead = this.buckets[(int)((long)(this.capacity - 1) & hash)];

      // Duplicate keys are allowed; the earliest inserted node with the key is returned.
      for(LinkNode node = bucketHead.next; node != bucketHead; node = node.next) {
         if(node.key == hash) {
            return node;
         }
      }

      return null;
   }

   @Override
   public final Iterator iterator() {
      return new ListIterator(this);
   }

}
