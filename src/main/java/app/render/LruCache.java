/*
 * Holds up to a capacity of nodes, each found through a hash table by long key and ordered in a
 * usage list from least to most recently used. get refreshes a node's place in that list, and put
 * evicts from the front when no slots remain. A head marker node sits in the list, and
 * reportThrashing checks its link to judge whether it was evicted. When that keeps happening,
 * reportThrashing grows the cache.
 */
package app.render;

import osrs.Client;

public final class LruCache {

	public float thrashScore = 0.0F;

	public LinkedNode2 head = new LinkedNode2();

	public final MultiStore usage = new MultiStore(0);

	public int capacity;

	/**
	 * Slots left before put must evict; the head marker is not counted in them.
	 */
	public int freeSlots;

	public NodeHashTable table;

	public int initialCapacity;

	public LruCache(int capacity) {
		this.capacity = capacity;
		this.freeSlots = capacity;
		// Table size is the smallest power of two whose double reaches capacity: 64 gives 32
		// buckets and 100 gives 64.
		int size = 1;
		while (size + size < capacity) {
			size += size;
		}

		this.table = new NodeHashTable(size);
		this.initialCapacity = this.capacity;
	}

	public static void reportThrashing(String name, LruCache cache) {
		synchronized (cache) {
			boolean thrashing = cache.freeSlots <= 0 && cache.head.next2 == null;
			// Moving average that decays by 0.92 on each report and gains about 0.08 on a
			// thrashing one. From zero, three thrashing reports in a row reach about 0.221 and
			// trigger the warning.
			cache.thrashScore = cache.thrashScore * 0.92F + (thrashing ? 0.07999998F : 0.0F);
			if (thrashing) {
				if (cache.thrashScore > 0.2F) {
					Client.cacheLog.warn("cache {} is thrashing", name);
				}

				// Grow up to eight times the initial capacity
				if (cache.thrashScore > 0.9F && cache.capacity < 8 * cache.initialCapacity) {
					int doubled = cache.capacity * 2;
					// Skipped if doubling overflows. Otherwise the new capacity is rounded up to a
					// power of two and is also used as the table size.
					if (doubled > cache.capacity) {
						int size = 1;
						while (size < doubled) {
							size += size;
						}

						cache.capacity = size;
						// clear runs after capacity changes, so freeSlots is reset to the new
						// size.
						cache.clear();
						cache.table = new NodeHashTable(size);
					}

					Client.cacheLog.resized(name, cache.capacity);
				}
			}

			// Re-inserting the marker at the recent end starts a new observation window.
			cache.usage.insert(cache.head);
		}
	}

	/**
	 * Unlinks each usage-list node until the sentinel's next2 points back to itself. It then
	 * empties the table and starts over with a fresh marker, all slots free and a zero score.
	 */
	public final void clear() {
		while (true) {
			LinkedNode2 sentinel = (LinkedNode2) this.usage.head;
			LinkedNode2 node = sentinel.next2;
			if (node == sentinel) {
				break;
			}

			node.unlink2();
		}

		this.table.clear();
		this.head = new LinkedNode2();
		this.freeSlots = this.capacity;
		this.thrashScore = 0.0F;
		this.usage.insert(this.head);
	}

	public final LinkedNode2 get(long key) {
		LinkedNode2 node = (LinkedNode2) this.table.get(key);
		if (node != null) {
			// Re-inserting a hit moves it to the recent end, away from the front where put evicts.
			this.usage.insert(node);
		}

		return node;
	}

	public final void put(LinkedNode2 node, long key) {
		if (this.freeSlots == 0) {
			// Evict the least recently used entry, and one more if that was the head marker
			LinkedNode2 sentinel = (LinkedNode2) this.usage.head;
			LinkedNode2 oldest = sentinel.next2;
			LinkedNode2 evicted;
			if (sentinel == oldest) {
				evicted = null;
			} else {
				oldest.unlink2();
				evicted = oldest;
			}

			evicted.unlink();
			evicted.unlink2();

			// The marker holds no slot, so a real entry must also go. The marker stays out of the
			// list until reportThrashing or clear re-inserts it.
			if (evicted == this.head) {
				sentinel = (LinkedNode2) this.usage.head;
				oldest = sentinel.next2;
				if (sentinel == oldest) {
					evicted = null;
				} else {
					oldest.unlink2();
					evicted = oldest;
				}

				evicted.unlink();
				evicted.unlink2();
			}
		} else {
			this.freeSlots--;
		}

		this.table.insert(node, key);
		this.usage.insert(node);
	}

}
