/*
 * Keeps LinkNode elements in a ring closed by a sentinel, where sentinel.next is the first
 * element. The add methods unlink a node that is already linked (prev not null) before inserting
 * it. removeFirst and removeLast unlink nothing: removeFirst returns the first element and sets
 * cursor to its successor, and each removeLast call returns cursor and advances it, so the pair
 * walks the list until null.
 */
package app.render;

import java.util.Iterator;

/**
 * Intrusive linked list backed by {@link LinkNode}. A sentinel node keeps the ring structure
 * simple, so insertion and removal do not depend on null-edge special cases.
 */
public final class IntrusiveList implements Iterable {
   public LinkNode sentinel;
   public LinkNode cursor;

   public IntrusiveList() {
      this.sentinel = new LinkNode();
      this.sentinel.next = this.sentinel;
      this.sentinel.prev = this.sentinel;
   }

   /**
    * Links the node just before the sentinel, making it the last element in next order.
    */
   public final void addFirst(LinkNode linkable) {
      if(linkable.prev != null) {
         linkable.unlink();
      }

      LinkNode head = this.sentinel;
      LinkNode last = this.sentinel.prev;
      linkable.prev = last;
      linkable.next = head;
      linkable.prev.next = linkable;
      linkable.next.prev = linkable;
   }

   /**
    * Links the node right after the sentinel, making it the first element in next order.
    */
   public final void addLast(LinkNode linkable) {
      if(linkable.prev != null) {
         linkable.unlink();
      }

      LinkNode head = this.sentinel;
      LinkNode first = this.sentinel.next;
      linkable.prev = head;
      linkable.next = first;
      linkable.prev.next = linkable;
      linkable.next.prev = linkable;
   }

   public final LinkNode removeFirst() {
      LinkNode first = this.sentinel.next;
      if(first == this.sentinel) {
         this.cursor = null;
         return null;
      } else {
         this.cursor = first.next;
         return first;
      }
   }

   /**
    * cursor must have been set by removeFirst; a null cursor fails at current.next.
    */
   public final LinkNode removeLast() {
      LinkNode current = this.cursor;
      if(this.sentinel == current) {
         this.cursor = null;
         return null;
      } else {
         this.cursor = current.next;
         return current;
      }
   }

   public final void clear() {
      while(true) {
         LinkNode first = this.sentinel.next;
         if(this.sentinel == first) {
            this.cursor = null;
            return;
         }

         first.unlink();
      }
   }

   @Override
   public final Iterator iterator() {
      return new io.sentry.cache.tape.c_2(this);
   }
}
