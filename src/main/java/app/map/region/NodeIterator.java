/*
 * Iterates every node in a NodeHashTable2 whose buckets are circular lists headed by a sentinel; a
 * bucket is empty when its head points back to itself. index is one past the bucket being walked
 * and last is the next node to hand out, so reaching the head again means that bucket is done.
 */
package app.map.region;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.render.LinkNode;
import app.render.NodeHashTable2;

public final class NodeIterator implements Iterator<LinkNode> {
    public final NodeHashTable2 list;
    public int index;
    public LinkNode last;

    public NodeIterator(NodeHashTable2 list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        LinkNode[] buckets = this.list.buckets;
        int i = index;
        // At the start, or once the current bucket is used up, this scans the unvisited buckets
        // for any node.
        if (i <= 0 || buckets[i - 1] == last) {
            // look for a bucket that is not empty
            for (; i < list.bucketCount; i++) {
                LinkNode head = buckets[i];
                if (head != head.next) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public LinkNode next() {
        LinkNode[] buckets = this.list.buckets;
        if (index > 0) {
            LinkNode head = buckets[index - 1];
            LinkNode current = last;
            // Still inside the current bucket, so it returns the pending node and steps to its
            // successor.
            if (head != current) {
                last = current.next;
                return current;
            }
        }
        LinkNode head;
        LinkNode node;
        do {
            int bucket = index;
            if (bucket >= this.list.bucketCount) {
                throw new NoSuchElementException();
            }
            index = bucket + 1;
            head = buckets[bucket];
            node = head.next;
        } while (head == node);
        last = node.next;
        return node;
    }
}
