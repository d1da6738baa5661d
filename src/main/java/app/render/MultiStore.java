/*
 * One container whose kind picks its storage: a circular linked list for kind 0, RestRequest nodes
 * walked by c_2 for kind 1, and an int-keyed HashMap of IndexedValue entries for the rest. insert
 * feeds the list and put3 feeds the map, and iterator walks whichever one the kind selects.
 */
package app.render;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class MultiStore implements Iterable {
    public Object map;
    public final int kind;
    public Object head;
    /** Kind 1 as a list of RestRequest nodes: the sentinel node, and the node a walk visits next. */
    public Object sentinel;
    public Object cursor;

    public MultiStore(int kind) {
        this.kind = kind;
        // Every kind except 1 gets a sentinel node linked to itself, which marks an empty list.
        switch (kind) {
            case 1:
                break;
            default:
                head = new LinkedNode2();
                ((LinkedNode2) head).next2 = (LinkedNode2) head;
                ((LinkedNode2) head).previous = (LinkedNode2) head;
                break;
        }
    }

    public MultiStore(EntryList entryList) {
        // This constructor stores the EntryList as head and sets up no sentinel.
        this.kind = 2;
        head = entryList;
    }

    public void put3(int key, Object value) {
        // The map is created lazily, so an untouched store iterates as empty.
        if (map == null) {
            map = new HashMap();
            ((HashMap) map).put(key, new IndexedValue(key, value));
            return;
        }

        IndexedValue key2 = (IndexedValue) ((HashMap) map).get(key);
        if (key2 == null) {
            ((HashMap) map).put(key, new IndexedValue(key, value));
            return;
        }
        // An existing key keeps its IndexedValue and only the value is replaced.
        key2.value = value;
    }

    public void insert(LinkedNode2 node) {
        // A node already in a list is taken out first, so one node never sits in two places.
        if (node.previous != null) {
            node.unlink2();
        }
        // Appends at the tail, just before the sentinel; on an empty list the node ends up as both
        // head.next2 and head.previous.
        node.previous = ((LinkedNode2) head).previous;
        node.next2 = (LinkedNode2) head;
        node.previous.next2 = node;
        node.next2.previous = node;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                LinkedNodeIterator iterator = new LinkedNodeIterator(1);
                iterator.lastReturned = null;
                iterator.cursorOrList = this;
                // The walk starts at the first real node, after the sentinel.
                iterator.listOrCursor = ((LinkedNode2) head).next2;
                iterator.lastReturned = null;
                return iterator;

            case 1:
                return new io.sentry.cache.tape.c_2(this);
            default: {
                HashMap savedMap = (HashMap) this.map;
                return savedMap == null ? Collections.emptyList().iterator() : savedMap.values().iterator();
            }
        }
    }
}
