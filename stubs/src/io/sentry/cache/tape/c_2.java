// Replacement for a renamed class of the crash-reporting SDK's internals into which the app's list
// iterator was merged; written from its callers. It walks an IntrusiveList from head to tail, or
// the RestRequest ring of a kind-1 MultiStore (result links to the next node).
package io.sentry.cache.tape;

import app.render.IntrusiveList;
import app.render.LinkNode;
import app.render.MultiStore;
import app.render.RestRequest;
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

	/** The kind-1 store walked instead of list, its sentinel, and the request next returns. */
	public final MultiStore store;
	public RestRequest upcomingRequest;
	public RestRequest lastRequest;

	public c_2(IntrusiveList list) {
		this.list = list;
		this.store = null;
		this.upcoming = list.sentinel.next;
	}

	public c_2(MultiStore store) {
		this.list = null;
		this.store = store;
		this.upcomingRequest = (RestRequest) ((RestRequest) store.sentinel).result;
	}

	@Override
	public boolean hasNext() {
		if (this.store != null) {
			return this.upcomingRequest != this.store.sentinel;
		}
		return this.upcoming != this.list.sentinel;
	}

	@Override
	public Object next() {
		if (this.store != null) {
			if (this.upcomingRequest == this.store.sentinel) {
				throw new NoSuchElementException();
			}
			this.lastRequest = this.upcomingRequest;
			this.upcomingRequest = (RestRequest) this.upcomingRequest.result;
			return this.lastRequest;
		}
		if (this.upcoming == this.list.sentinel) {
			throw new NoSuchElementException();
		}
		this.last = this.upcoming;
		this.upcoming = this.upcoming.next;
		return this.last;
	}

	@Override
	public void remove() {
		if (this.store != null) {
			if (this.lastRequest == null) {
				throw new IllegalStateException();
			}
			this.lastRequest.unlink();
			this.lastRequest = null;
			return;
		}
		if (this.last == null) {
			throw new IllegalStateException();
		}
		this.last.unlink();
		this.last = null;
	}
}
