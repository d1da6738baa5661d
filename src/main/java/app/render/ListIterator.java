/*
 * Gives one Iterator over either table type, chosen by kind, so callers can walk every node
 * without knowing the bucket layout. hasNext moves across used-up buckets by comparing next with
 * the current bucket's sentinel. next returns a node and steps past it, and remove unlinks the
 * node returned last. Removing during a walk works because next has already moved past the node
 * being unlinked.
 */
package app.render;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a hash table's chains bucket by bucket: a NodeHashTable along next links, or, when built
 * with kind 0, a LongKeyTable along next3 links. bucket is the index of the bucket to enter after
 * the current one, and next is the node that next() returns, or the current bucket's sentinel once
 * that bucket is used up.
 */
public final class ListIterator implements Iterator {
	/** 0 for a LongKeyTable, 1 for a NodeHashTable. */
	public final int kind;
	public Object table;
	public int bucket;
	public LinkNode next;
	/** The node next() returned last; null once it is removed. */
	public LinkNode last;

	/** The caller sets table, next and bucket. */
	public ListIterator(int kind) {
		this.kind = kind;
	}

	public ListIterator(NodeHashTable table) {
		this.kind = 1;
		this.table = table;
		// Starts at the first node of bucket 0. If bucket 0 is empty, next is already its
		// sentinel, and hasNext moves on.
		this.next = table.buckets[0].next;
		this.bucket = 1;
	}

	/** Moves past used-up buckets; returns whether a node is left. */
	@Override
	public final boolean hasNext() {
		if (this.kind == 0) {
			LongKeyTable keys = (LongKeyTable) this.table;
			// Each bucket's sentinel closes its circular chain, so meeting buckets[bucket - 1]
			// means that bucket is used up. bucket starts at 1 because bucket 0 was entered first.
			while (this.next == keys.buckets[this.bucket - 1]) {
				if (this.bucket >= keys.size) {
					return false;
				}
				this.next = keys.buckets[this.bucket++].next3;
			}
		} else {
			NodeHashTable nodes = (NodeHashTable) this.table;
			while (this.next == nodes.buckets[this.bucket - 1]) {
				if (this.bucket >= nodes.capacity) {
					return false;
				}
				this.next = nodes.buckets[this.bucket++].next;
			}
		}
		return true;
	}

	@Override
	public final Object next() {
		if (!this.hasNext()) {
			throw new NoSuchElementException();
		}
		this.last = this.next;
		// Steps past the node before returning it, so remove() can unlink last without losing the
		// place.
		this.next = this.kind == 0 ? ((CacheEntry) this.next).next3 : this.next.next;
		return this.last;
	}

	/** Unlinks the node next() returned last. */
	@Override
	public final void remove() {
		if (this.last == null) {
			throw new IllegalStateException();
		}
		if (this.kind == 0) {
			((CacheEntry) this.last).unlink3();
		} else {
			this.last.unlink();
		}
		// Clearing last makes a second remove() without a call to next() in between throw.
		this.last = null;
	}
}
