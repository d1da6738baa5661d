/*
 * Keeps LinkNode elements in a circular doubly linked list around a sentinel and exposes them as a
 * Collection. Only add, iteration, counting, copying out and clearing are supported; the other
 * lookup and bulk methods throw RuntimeException. takeFirst and takeNext walk the list with a
 * shared cursor without unlinking anything.
 */
package app.render;

import java.util.Collection;
import java.util.Iterator;

public final class NodeList implements Iterable, Collection {
   public LinkNode cursor;
   /**
    * The sentinel's next is the head and its prev the tail; in an empty list both point back at
    * the sentinel.
    */
   public final LinkNode sentinel = new LinkNode();

   public NodeList() {
      this.sentinel.next = this.sentinel;
      this.sentinel.prev = this.sentinel;
   }

   /**
    * A node already in a list is unlinked first, so adding moves it rather than sharing it.
    */
   public final void addLast(LinkNode node) {
      if (node.prev != null) {
         node.unlink();
      }

      node.prev = this.sentinel.prev;
      node.next = this.sentinel;
      node.prev.next = node;
      node.next.prev = node;
   }

   public final LinkNode takeFirst() {
      LinkNode node = this.sentinel.next;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      } else {
         this.cursor = node.next;
         return node;
      }
   }

   /**
    * Requires an earlier takeFirst that returned a node; with cursor null, node.next throws.
    */
   public final LinkNode takeNext() {
      LinkNode node = this.cursor;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      } else {
         this.cursor = node.next;
         return node;
      }
   }

   @Override
   public final Iterator iterator() {
      LinkedNodeIterator iterator = new LinkedNodeIterator(0);
      iterator.lastReturned = null;
      iterator.listOrCursor = this;
      iterator.cursorOrList = this.sentinel.next;
      iterator.lastReturned = null;
      return iterator;
   }

   @Override
   public final boolean isEmpty() {
      return this.sentinel.next == this.sentinel;
   }

   @Override
   public final boolean add(Object element) {
      this.addLast((LinkNode)element);
      return true;
   }

   @Override
   public final Object[] toArray() {
      LinkNode head = this.sentinel;
      LinkNode node = head.next;

      LinkNode current;
      int count;
      // Counts first so the array is sized exactly.
      for(count = 0; node != head; node = node.next) {
         ++count;
      }

      LinkNode[] nodes = new LinkNode[count];
      count = 0;

      for(current = head.next; current != head; current = current.next) {
         nodes[count++] = current;
      }

      return nodes;
   }

   /**
    * Writes without a bounds check, so target must be at least size() long; extra slots are left
    * as they were.
    */
   @Override
   public final Object[] toArray(Object[] target) {
      LinkNode head = this.sentinel;
      LinkNode node = head.next;

      int index;
      for(index = 0; node != head; ++index) {
         target[index] = node;
         node = node.next;
      }

      return target;
   }

   @Override
   public final boolean addAll(Collection collection) {
      throw new RuntimeException();
   }

   /**
    * Unlinks from the head until the sentinel points back at itself.
    */
   @Override
   public final void clear() {
      while(true) {
         LinkNode head = this.sentinel;
         LinkNode node = head.next;
         if (node == head) {
            return;
         }

         node.unlink();
      }
   }

   @Override
   public final boolean contains(Object element) {
      throw new RuntimeException();
   }

   @Override
   public final boolean containsAll(Collection collection) {
      throw new RuntimeException();
   }

   @Override
   public final boolean remove(Object element) {
      throw new RuntimeException();
   }

   @Override
   public final boolean removeAll(Collection collection) {
      throw new RuntimeException();
   }

   @Override
   public final boolean retainAll(Collection collection) {
      throw new RuntimeException();
   }

   /**
    * Walks the whole list on each call, so the cost grows with its length.
    */
   @Override
   public final int size() {
      LinkNode head = this.sentinel;
      LinkNode node = head.next;

      int count;
      for(count = 0; node != head; node = node.next) {
         ++count;
      }

      return count;
   }
}
