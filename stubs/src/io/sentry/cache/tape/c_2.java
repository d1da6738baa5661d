// Replacement for a renamed class of the crash-reporting SDK's internals into which the app's list
// iterator was merged; written from its callers. It walks an IntrusiveList from head to tail.
package io.sentry.cache.tape;

import app.render.IntrusiveList;
import app.render.LinkNode;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the nodes of an IntrusiveList in order; remove unlinks the node last returned.
 */
public final class c_2 implements Iterator {
	public final IntrusiveList list;
	/** The node next returns; the sentinel once the end is reached. */
	public LinkNode upcoming;
	public LinkNode last;

	public c_2(IntrusiveList list) {
		this.list = list;
		this.upcoming = list.sentinel.next;
	}

	@Override
	public boolean hasNext() {
		return this.upcoming != this.list.sentinel;
	}

	@Override
	public Object next() {
		if (this.upcoming == this.list.sentinel) {
			throw new NoSuchElementException();
		}
		this.last = this.upcoming;
		this.upcoming = this.upcoming.next;
		return this.last;
	}

	@Override
	public void remove() {
		if (this.last == null) {
			throw new IllegalStateException();
		}
		this.last.unlink();
		this.last = null;
	}
}
