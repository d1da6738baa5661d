/*
 * Keeps CacheEntry nodes in circular doubly linked lists, one per bucket, each anchored by a
 * sentinel that links to itself while the bucket is empty. put appends to the tail of the key's
 * bucket, get scans that chain from the head, and clear unlinks every entry but the sentinels.
 */
package app.render;

import app.util.UnknownSizeIterable;
import java.util.Iterator;

//Hash table with 64-bit keys and per-bucket sentinel-anchored chains.
public final class LongKeyTable implements Iterable, UnknownSizeIterable {

    public final int size;

    public final CacheEntry[] buckets;

    public LongKeyTable(int size) {
        this.size = size;
        this.buckets = new CacheEntry[size];

        int i;
        for (i = 0; i < size; ++i) {
            CacheEntry b = new CacheEntry();
            this.buckets[i] = b;
            b.next3 = b;
            b.prev2 = b;
        }

        CacheEntry b = this.buckets[0].next3;
    }

    //Returns the entry with the given key, or null.
    public final CacheEntry get(long key) {
        // The low bits of key pick the bucket; with size 16, key 37 goes to bucket 37 & 15 = 5.
        int bucket = (int) (this.size - 1 & key);
        CacheEntry sentinel = this.buckets[bucket];

        // put does not reject duplicate keys, so the earliest inserted match is the one returned.
        for (CacheEntry e = sentinel.next3; sentinel != e; e = e.next3) {
            if (e.key2 == key) {
                return e;
            }
        }

        return null;
    }

    //Inserts entry under key, unlinking any prior bucket membership.
    public final void put(Actor entry, long key) {
        // An entry already chained in any bucket is detached first, so it sits in only one chain
        // at a time.
        if (entry.prev2 != null) {
            entry.unlink3();
        }

        int bucket = (int) (this.size - 1 & key);
        CacheEntry sentinel = this.buckets[bucket];
        entry.prev2 = sentinel.prev2;
        entry.next3 = sentinel;
        entry.prev2.next3 = entry;
        entry.next3.prev2 = entry;
        entry.key2 = key;
    }

    //Empties every bucket.
    public final void clear() {
        for (int i = 0; i < this.size; ++i) {
            CacheEntry sentinel = this.buckets[i];

            while (true) {
                CacheEntry head = sentinel.next3;
                if (sentinel == head) {
                    break;
                }

                head.unlink3();
            }
        }
    }

    @Override
    public final Iterator iterator() {
        ListIterator it = new ListIterator(0);
        it.last = null;
        it.table = this;
        it.next = this.buckets[0].next3;
        it.bucket = 1;
        it.last = null;
        return it;
    }

}
