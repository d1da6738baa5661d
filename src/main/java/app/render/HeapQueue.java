/*
 * Min-priority queue over a binary heap array whose elements must be distinct. offer appends an
 * element and sifts it up, and poll moves the last entry to the root and sifts it down. remove
 * fills the vacated slot from the end and sifts in whichever direction is needed. Each element is
 * wrapped in an IntObjectPair whose key is kept equal to its heap index, and indexMap maps the
 * element to that pair, so contains and remove find a slot without scanning. Ordering uses the
 * comparator when it is non-null and the elements' natural ordering otherwise.
 */
package app.render;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class HeapQueue extends AbstractQueue {

    /**
     * When this is null, elements must implement Comparable, or the sift methods throw
     * ClassCastException.
     */
    public final Comparator comparator;
    public IntObjectPair[] heap;
    public final HashMap indexMap;

    public int count;
    public int modCount = 0;

    public HeapQueue(int capacity, SortComparator sortComparator) {
        heap = new IntObjectPair[capacity];
        indexMap = new HashMap();
        comparator = sortComparator;
    }

    /**
     * Moves the entry at startIndex down, lifting the smaller child into each vacated slot and
     * updating that child's key, then places the saved entry in the final slot. Only indices below
     * count/2 have a left child: with count 5, only indices 0 and 1 are visited, and the children
     * of index 1 are 3 and 4.
     */
    public void siftDown(int startIndex) {
        IntObjectPair item = this.heap[startIndex];
        int midPoint = this.count >>> 1;

        int i = startIndex;

        while (i < midPoint) {

            int child = i << 1;

            int left = child + 1;
            int right = child + 2;

            IntObjectPair best = this.heap[left];
            IntObjectPair pair2 = this.heap[right];

            int target = right;

            // Use the left child when there is no right one or it sorts first
            if (comparator != null ? right >= this.count || comparator.compare(best.value, pair2.value) <= 0 : right >= this.count || ((Comparable) best.value).compareTo(pair2.value) <= 0) {
                target = left;
            }

            if (comparator != null ? comparator.compare(item.value, this.heap[target].value) > 0 : ((Comparable) item.value).compareTo(this.heap[target].value) > 0) {
                this.heap[i] = this.heap[target];
                this.heap[i].key = i;
                i = target;
            } else {
                break;
            }
        }

        this.heap[i] = item;

        item.key = i;
    }

    /**
     * Walks toward the root through parent (i-1)/2, shifting each larger parent down one level. A
     * tie stops the walk, so an equal element stays below the parent. From index 4 the parents are
     * 1 and then 0.
     */
    public void siftUp(int start) {

        final IntObjectPair item = this.heap[start];

        int i = start;

        int prev;

        while (i > 0) {

            final int parent = i - 1 >>> 1;

            prev = i;

            final IntObjectPair current = this.heap[parent];

            if (this.comparator != null ? this.comparator.compare(item.value, current.value) >= 0 : ((Comparable) item.value).compareTo(current.value) >= 0) {
                break;
            }

            this.heap[prev] = current;
            this.heap[prev].key = prev;

            i = parent;
        }

        this.heap[i] = item;

        this.heap[i].key = i;
    }

    @Override
    public boolean contains(Object object) {
        return this.indexMap.containsKey(object);
    }

    @Override
    public Iterator iterator() {
        ItemIterator iterator = new ItemIterator();
        iterator.index = 0;
        iterator.expectedModCount = this.modCount;
        iterator.list = this;
        return iterator;
    }

    @Override
    public boolean offer(Object object) {
        // Duplicates are refused because indexMap can map an element to only one pair.
        if(indexMap.containsKey(object)) {
            throw new IllegalArgumentException("");
        } else {
            ++modCount;
            if (this.count >= this.heap.length) {
                // The array grows to twice its length plus one, so a zero-length array still gains
                // a slot and capacity 4 becomes 9.
                this.heap = Arrays.copyOf(this.heap, (this.heap.length << 1) + 1);
            }

            ++this.count;
            if (this.count == 1) {
                this.heap[0] = new IntObjectPair(0, object);
                indexMap.put(object, heap[0]);
            } else {
                this.heap[this.count - 1] = new IntObjectPair(this.count - 1, object);
                indexMap.put(object, heap[this.count - 1]);
                siftUp(this.count - 1);
            }

            return true;
        }
    }

    @Override
    public Object peek() {
        return this.count == 0 ? null : this.heap[0].value;
    }

    @Override
    public Object poll() {
        if (this.count == 0) {
            return null;
        }
        modCount++;

        Object out = this.heap[0].value;
        indexMap.remove(out);
        int i = --this.count;

        if (this.count == 0) {
            heap[i] = null;
            return out;
        }
        // The last entry takes the root and then sinks to restore heap order.
        IntObjectPair ref = this.heap[i];
        this.heap[0] = ref;
        this.heap[0].key = 0;
        this.heap[i] = null;
        siftDown(0);

        return out;
    }

    @Override
    public boolean remove(Object entry) {
        IntObjectPair identifier = (IntObjectPair) indexMap.remove(entry);
        if (identifier != null) {

            modCount++;
            this.count -= 1;

            // When the removed entry held the last slot, nothing needs to move.
            if (this.count == identifier.key) {
                this.heap[this.count] = null;
                return true;
            }

            IntObjectPair newPair = this.heap[this.count];
            this.heap[this.count] = null;

            this.heap[identifier.key] = newPair;
            this.heap[identifier.key].key = identifier.key;

            // The moved entry may belong above or below its new slot, so siftUp is tried only if
            // siftDown left it where it was.
            siftDown(identifier.key);

            if (this.heap[identifier.key] == newPair) {
                siftUp(identifier.key);
            }

            return true;
        }
        return false;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public Object[] toArray() {
        // Sorts a copy of the elements gathered through iterator(), so the result is in priority
        // order rather than heap order.
        final Object[] data = super.toArray();
        if (this.comparator != null) {

            Arrays.sort(data, this.comparator);
        } else {

            Arrays.sort(data);
        }

        return data;
    }
}
