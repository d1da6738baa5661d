/*
 * Fail-fast iterator over a HeapQueue's values in heap array order; the caller sets list and
 * expectedModCount first.
 */
package app.render;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ItemIterator implements Iterator {
	public int index;
	public int expectedModCount;
	public HeapQueue list;

	@Override
	public final boolean hasNext() {
		return this.index < this.list.count;
	}

	@Override
	public final Object next() {
		// A modCount differing from the snapshot means the queue changed, so iteration fails.
		if (this.list.modCount != this.expectedModCount) {
			throw new ConcurrentModificationException();
		} else if (this.index >= this.list.count) {
			throw new NoSuchElementException();
		} else {
			Object value = this.list.heap[this.index].value;
			this.index++;
			return value;
		}
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
