/*
 * Iterates over one of two linked structures, chosen by op. Op 0 walks LinkNode entries through
 * next until it reaches the NodeList sentinel; any other op walks LinkedNode2 entries through
 * next2 until it reaches the MultiStore head. The caller must fill the two Object fields with the
 * start node and the list before use, in the order the field comments give for the op. remove
 * unlinks the node last handed out by next and works once per next.
 */
package app.render;

import java.util.Iterator;

public final class LinkedNodeIterator implements Iterator {
    /**
     * Node returned by the latest next; null before the first call, after remove, or once next has
     * hit the end.
     */
    public LinkNode lastReturned;
    // op 0: the cursor node; otherwise: the list being walked
    public Object cursorOrList;
    // op 0: the list being walked; otherwise: the cursor node
    public Object listOrCursor;
    public final int op;

    public LinkedNodeIterator(int op) {
        this.op = op;
    }

    @Override
    public final boolean hasNext() {
        switch (op) {
            case 0 -> {
                LinkNode sentinel = ((NodeList) listOrCursor).sentinel;
                LinkNode cursor = (LinkNode) cursorOrList;
                // A null cursor also counts as finished, which is the state next leaves after
                // reaching the sentinel.
                return sentinel != cursor && cursor != null;
            }
            default -> {
                return (LinkedNode2) ((MultiStore) cursorOrList).head != (LinkedNode2) listOrCursor;
            }
        }
    }

    @Override
    public final Object next() {
        switch (op) {
            case 0 -> {
                LinkNode node = (LinkNode) cursorOrList;
                // Called at the sentinel, next returns null instead of the sentinel and clears the
                // cursor, so later hasNext calls return false.
                if (((NodeList) listOrCursor).sentinel == node) {
                    node = null;
                    cursorOrList = null;
                } else {
                    cursorOrList = node.next;
                }
                this.lastReturned = node;
                return node;
            }
            default -> {
                LinkedNode2 node = (LinkedNode2) listOrCursor;
                // The other mode likewise returns null at the head, but only clears its cursor
                // field.
                if ((LinkedNode2) ((MultiStore) cursorOrList).head == node) {
                    node = null;
                    listOrCursor = null;
                } else {
                    listOrCursor = node.next2;
                }
                this.lastReturned = node;
                return node;
            }
        }
    }

    @Override
    public final void remove() {
        switch (op) {
            case 0 -> {
                LinkNode node = lastReturned;
                // Throws when there is no node from next to remove, for example on a second remove
                // in a row.
                if (node == null) {
                    throw new IllegalStateException();
                }
                node.unlink();
                lastReturned = null;
            }
            default -> {
                LinkedNode2 node = (LinkedNode2) lastReturned;
                if (node == null) {
                    throw new IllegalStateException();
                }
                node.unlink2();
                lastReturned = null;
            }
        }
    }
}
