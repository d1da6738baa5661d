/*
 * Three constructors fill the same three fields with different layouts: a timed cache whose store
 * is a map of entries with access and eviction heaps, a friend layout holding a friend pool and a
 * name cache, or a histogram layout. Each instance method casts the fields to the types of one
 * layout, so it must only run on an object built for that layout. The cache methods share one
 * lock; the friend methods read the global client, player and packet writer. capacity is the cache
 * bound, or in the friend layout a state value.
 */
package crypto;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;

import cipher.Value;

import app.render.ChatHistory;
import app.render.IntTable;
import app.render.Game;
import app.render.HeapQueue;
import app.render.KeyedNodeList;
import app.render.MultiStore;
import app.render.NameKey;
import app.render.NamedNode;
import app.render.ObjectPool;
import app.render.OrderedNode;
import app.render.PacketBuffer;
import app.render.ChunkWriter;
import app.render.PooledStream;
import app.render.PriorityEntry;
import app.render.RequestEntry;
import app.render.RestRequest;
import app.render.ResourceCache;
import app.render.SortComparator;
import app.render.TimedEntry;
import app.render.TransitionType;

import app.map.region.EventQueue;

import stats.SampleListener;

import osrs.Client;

/**
 * Holds either a timed entry cache, the friend and name lists, or duration histograms,
 * depending on the constructor used.
 */
public final class FriendList implements Value {

    public static HandlerThread handlerThread;
    public static Handler handler;
    /**
     * Eviction heap of the cache (null when unbounded), name cache of the friend layout, or
     * listener of the histogram layout.
     */
    public final Object secondaryQueue;
    public final Object primaryQueue;
    /**
     * Cache bound with -1 meaning unbounded; the friend layout uses it as a state value instead.
     */
    public int capacity;
    public Object store;

    public FriendList(int capacity, ByteSlice secondaryQueue, byte[] primaryQueue, byte[] store) {
        this.secondaryQueue = secondaryQueue;
        this.primaryQueue = primaryQueue;
        this.capacity = capacity;
        this.store = store;
    }

    /**
     * Friend layout: owner is kept in store and handed to both the friend pool and the name cache;
     * capacity starts at 0.
     */
    public FriendList(TransitionType owner) {
        this.capacity = 0;
        this.store = owner;
        this.primaryQueue = new ObjectPool(owner);
        this.secondaryQueue = new ResourceCache(owner);
    }

    public FriendList(int capacity, int priorities) {
        // 3 builds the histogram layout: nine null SparseIntArray slots, an empty list and a
        // listener holding this. Any other value builds the cache layout.
        switch (priorities) {
            case 3:
                this.store = new SparseIntArray[9];
                this.primaryQueue = new ArrayList<>();
                this.secondaryQueue = new SampleListener(this);
                this.capacity = capacity;
                break;
            default: {
                final SortComparator comparator = new SortComparator(7);
                this.capacity = capacity;
                // Unbounded: 64 is only an initial size and there is no eviction heap, so clear2,
                // put2 and touch skip it.
                if (this.capacity == -1) {
                    store = new HashMap<>(64);
                    primaryQueue = new HeapQueue(64, comparator);
                    secondaryQueue = null;
                } else {
                    // Bounded: map and both heaps sized to capacity; the eviction heap gets no
                    // comparator.
                    store = new HashMap<>(capacity);
                    primaryQueue = new HeapQueue(capacity, comparator);
                    secondaryQueue = new HeapQueue(capacity, null);
                }
            }
        }
    }

    /**
     * Counts a duration given in nanoseconds in the bucket of its nearest millisecond.
     */
    public static void addDuration(SparseIntArray buckets, long duration) {
        if (buckets != null) {
            // Adding half a million nanoseconds before dividing rounds to the nearest millisecond:
            // 1,499,999 ns gives 1 and 1,500,000 gives 2.
            int millis = (int) ((500000L + duration) / 1000000L);
            // Negative durations are dropped; SparseIntArray.get returns 0 for an unseen key, so
            // the first hit stores 1.
            if (duration >= 0L) {
                buckets.put(millis, buckets.get(millis) + 1);
            }
        }
    }

    public static final void logMessage(String message) {
        HashMap messages = ChatHistory.channels;
        // Posts the message to chat as type 30 with an empty name.
        Game.addChatMessage(30, "", message, null);
    }

    /**
     * A hit refreshes the entry through touch before returning its value; a miss returns null and
     * changes nothing. Lookup and re-queue run under one lock.
     */
    public Object get2(Object key) {
        synchronized (this) {
            TimedEntry entry = (TimedEntry) ((HashMap) this.store).get(key);
            if (entry != null) {
                touch(entry, false);
                return entry.value;
            }
        }
        return null;
    }

    public void clear2() {
        // Uses the same lock as get2 and put2, so no lookup sees a half-emptied cache.
        synchronized (this) {
            ((HashMap) this.store).clear();
            ((HeapQueue) this.primaryQueue).clear();
            if (this.capacity != -1) {
                ((HeapQueue) this.secondaryQueue).clear();
            }
        }
    }

    /**
     * A new key in a full bounded cache first evicts the entry the eviction heap yields, from both
     * the map and the access heap, then is added. Example: capacity 2 holding a and b, putting c
     * drops one of them before inserting c.
     */
    public void put2(Object key, Object value) {
        synchronized (this) {
            TimedEntry entry = (TimedEntry) ((HashMap) this.store).get(key);

            if (entry == null) {
                // Eviction only at exactly capacity keeps a bounded map from ever holding more
                // than capacity entries.
                if ((this.capacity != -1) && ((HashMap) this.store).size() == this.capacity) {
                    TimedEntry eldest = (TimedEntry) ((HeapQueue) this.secondaryQueue).remove();
                    ((HashMap) this.store).remove(eldest.key);
                    ((HeapQueue) this.primaryQueue).remove(eldest);
                }
                entry = new TimedEntry();
                entry.value = value;
                entry.key = key;
                ((HashMap) this.store).put(key, entry);
                touch(entry, true);
            } else {
                // An existing key keeps its entry; only the value changes, and it is re-queued
                // with a new time.
                entry.value = value;
                touch(entry, false);
            }
        }
    }

    /**
     * Re-queues an entry: an existing one is first taken out of both heaps, then its time fields
     * are set to now and it is added back, so heap order follows the latest access.
     */
    public void touch(TimedEntry entry, boolean isNew) {
        int limit = this.capacity;
        HeapQueue lruQueue = (HeapQueue) this.secondaryQueue;
        HeapQueue accessQueue = (HeapQueue) this.primaryQueue;

        if (!isNew) {
            accessQueue.remove(entry);
            // An existing entry missing from the eviction heap means map and heaps disagree, and
            // this throws.
            if ((limit != -1) && !lruQueue.remove(entry)) {
                throw new IllegalStateException("");
            }
        }
        // hash always gets the current time; expiry is set only in a bounded cache, alongside the
        // eviction heap.
        long now = entry.hash = System.currentTimeMillis();
        if (limit != -1) {
            entry.expiry = now;
            lruQueue.add(entry);
        }
        accessQueue.add(entry);
    }

    public void updateFriend(String name, boolean notifyServer) {
        final KeyedNodeList entries = (ResourceCache) this.secondaryQueue;
        entries.getClass();
        if ((OrderedNode) entries.find(new NameKey(name, Game.DEFAULT_TRANSITION)) != null) {
            Client.localPlayer.profile.getClass();
        }
        // Removes a valid name from the name cache; when it was there, the event queue's frame is
        // saved and, with notifyServer, the name is sent.
        final NameKey key = new NameKey(name, (TransitionType) this.store);
        if (key.isValid()) {
            final NamedNode node = entries.find(key);
            if (node != null) {
                entries.remove2(node);
                EventQueue events = Client.eventQueue;
                events.savedFrame = events.frame;
                if (notifyServer) {
                    IntTable packetType = IntTable.ENTRY_7_M1;
                    ChunkWriter writer = Client.packetWriter;
                    final PooledStream packet = PooledStream.allocateFor(packetType, writer.filter);
                    // The length byte is one more than the name's character count, so "Bob" gives
                    // 4.
                    packet.buffer.writeByte(name.length() + 1);
                    packet.buffer.writeStringNullTerminated(name);
                    writer.addChunk(packet);
                }
            }
            // Runs for every valid name, even one absent from the cache; an invalid name does
            // nothing here.
            Client.updateFriendList();
        }
    }

    /**
     * Asks the server to add the name to the friend list, in the layout of the ignore removal
     * above; the list comes back in the friends packet that readFriends reads. A name that names
     * no one is not sent.
     */
    public void addFriend(String name) {
        if (new NameKey(name, (TransitionType) this.store).isValid()) {
            ChunkWriter writer = Client.packetWriter;
            PooledStream packet = PooledStream.allocateFor(IntTable.ENTRY_22_M1, writer.filter);
            packet.buffer.writeByte(name.length() + 1);
            packet.buffer.writeStringNullTerminated(name);
            writer.addChunk(packet);
        }
    }

    /**
     * In the friend layout capacity goes 0 at start, 1 here, and 2 once readFriends finishes.
     */
    public void markLoaded() {
        this.capacity = 1;
    }

    /**
     * True for the local player's own name; otherwise looks in the pool by current name and, for a
     * valid key, in byTarget, which readFriends keys by previous names, so a friend is found by a
     * former name too.
     */
    public boolean containsFriend(NameKey key) {
        if (key.equals(Game.localPlayer.nameKey)) return true;

        final KeyedNodeList friends = (ObjectPool) this.primaryQueue;
        NamedNode entry = friends.find(key);
        if (entry == null) {
            if (!key.isValid()) {
                entry = null;
            } else {
                entry = (NamedNode) ((HashMap) friends.byTarget).get(key);
            }
        }
        return (PriorityEntry) entry != null;
    }

    public boolean hasEntry(NameKey key) {
        // Null keys are never present; others are checked in the name cache.
        if (key == null) return false;
        else return ((ResourceCache) this.secondaryQueue).contains(key);
    }

    /**
     * Reads friend records until the buffer reaches end. Each holds a rename flag, name, previous
     * name, world, rank and a flags byte (bit 0 to visible, bit 1 to pinned), then for a nonzero
     * world a string, a byte and an int, then one more string, all skipped. After the loop the
     * pool is sorted, capacity becomes 2 and the client is told the list loaded.
     */
    public void readFriends(int end, PacketBuffer buf) {
        final ObjectPool friends = (ObjectPool) this.primaryQueue;
        final TransitionType owner = friends.owner;
        final MultiStore notifications = friends.head;

        while (buf.position * -661977895 < end) {
            final boolean renamed = buf.readUnsignedByte() == 1;
            final NameKey name = new NameKey(buf.readString(), owner);
            final NameKey previousName = new NameKey(buf.readString(), owner);

            final int world = buf.readUnsignedShort();
            final int rank = buf.readUnsignedByte();
            final int flags = buf.readUnsignedByte();
            final boolean flagged = (flags & 2) != 0;
            final boolean isLoggedIn = (flags & 1) != 0;

            if (world > 0) {
                buf.readString();
                buf.readUnsignedByte();
                buf.readInt();
            }
            buf.readString();
            // An invalid name stops the read with an exception, leaving earlier records applied
            // but no sort and capacity unchanged.
            if (!name.isValid()) throw new IllegalStateException();
            PriorityEntry entry = (PriorityEntry) friends.find(name);
            // On rename, the entry under the previous name is reused when the new name has none;
            // when both exist, the old one is dropped and the new-named entry kept.
            if (renamed) {
                PriorityEntry previous = (PriorityEntry) friends.find(previousName);
                if (previous != null && entry != previous) {
                    if (entry != null) {
                        friends.remove2(previous);
                    } else {
                        entry = previous;
                    }
                }
            }
            if (entry != null) {
                // The entry must sit in byKey under its current name, or the maps disagree and
                // this throws; old current and previous names are removed before registerNode gets
                // the new ones.
                if (((HashMap) friends.byKey).remove(entry.info) == null) {
                    throw new IllegalStateException();
                }
                NameKey oldPrevious = entry.altInfo;
                if (oldPrevious != null) {
                    ((HashMap) friends.byTarget).remove(oldPrevious);
                }
                entry.info = name;
                entry.altInfo = previousName;
                Client.localPlayer.profile.getClass();
                friends.registerNode(entry);
                // A world change scans pending notices for this name: world 0 cancels a
                // nonzero-world notice, a nonzero world cancels a world-0 one. A new notice is
                // queued only when none was cancelled.
                if (entry.selected != world) {
                    // Drop pending login/logout notices for this name that the new world contradicts.
                    RestRequest first = (RestRequest) notifications.sentinel;
                    RestRequest sentinel = (RestRequest) notifications.sentinel;
                    RestRequest node = (RestRequest) first.result;
                    // The list is circular around a sentinel; cursor is moved to the next node
                    // before the current one is handled, so unlinking it does not break the walk.
                    if (first == node) {
                        notifications.cursor = null;
                        node = null;
                    } else {
                        notifications.cursor = (RestRequest) node.result;
                    }
                    boolean addNotice = true;
                    RestRequest following;
                    for (RequestEntry request = (RequestEntry) node; request != null; request = (RequestEntry) following) {
                        short priority = request.priority;
                        if (request.owner.equals(name)) {
                            if (world != 0 && priority == 0) {
                                request.unlink();
                                addNotice = false;
                            } else if (world == 0 && priority != 0) {
                                request.unlink();
                                addNotice = false;
                            }
                        }
                        following = (RestRequest) notifications.cursor;
                        if (sentinel == following) {
                            notifications.cursor = null;
                            following = null;
                        } else {
                            notifications.cursor = (RestRequest) following.result;
                        }
                    }
                    if (addNotice) {
                        RequestEntry notice = new RequestEntry();
                        int nowSeconds = (int) (Game.currentTimeMillis() / 1000L);
                        notice.owner = name;
                        notice.priority = (short) world;
                        // Tag is now in seconds plus 5, and expireEntries reports once tag is
                        // below now minus 5: now 1000 gives tag 1005, reported from 1011.
                        notice.tag = nowSeconds + 5;
                        if ((RestRequest) notice.status != null) {
                            notice.unlink();
                        }
                        // Append before the sentinel.
                        RestRequest last = (RestRequest) sentinel.status;
                        notice.status = last;
                        notice.result = sentinel;
                        last.result = notice;
                        ((RestRequest) notice.result).status = notice;
                    }
                }
            } else {
                // New names past 400 entries are skipped; their fields are already read, so the
                // next record still starts in the right place.
                if (friends.count >= 400) {
                    continue;
                }
                entry = (PriorityEntry) friends.add(name, previousName);
            }
            int oldWorld = entry.selected;
            // Only a changed world takes the next sequence number as row count and updates the
            // stored world.
            if (oldWorld != world) {
                int index = friends.sequence;
                friends.sequence = index + 1;
                entry.rowCount = index;
                if (oldWorld == -1 && world == 0) {
                    entry.rowCount = -(index * -967505865) * -981389945;
                }
                entry.selected = world;
            }
            // Rank and flag bits are copied on every record, changed or not.
            entry.colCount = rank;
            entry.pinned = flagged;
            entry.visible = isLoggedIn;
        }
        friends.sort();
        this.capacity = 2;
        Client.onFriendListLoaded();
    }

    /**
     * Walks the notice list with the same cursor scheme as readFriends; each notice more than five
     * seconds past its tag posts a logged-in message for a positive world or a logged-out one for
     * world 0, then is unlinked.
     */
    public void expireEntries() {
        final ObjectPool friends = (ObjectPool) this.primaryQueue;
        final MultiStore notifications = friends.head;
        RestRequest sentinel = (RestRequest) notifications.sentinel;
        RestRequest node = (RestRequest) sentinel.result;
        if (sentinel == node) {
            notifications.cursor = null;
            node = null;
        } else {
            notifications.cursor = (RestRequest) node.result;
        }
        RestRequest following;
        for (RequestEntry request = (RequestEntry) node; request != null; request = (RequestEntry) following) {
            final NameKey owner = request.owner;
            final short priority = request.priority;
            if (request.tag < Game.currentTimeMillis() / 1000L - 5L) {
                if (priority > 0) {
                    final String message = owner + " has logged in.";
                    HashMap messages = ChatHistory.channels;
                    Game.addChatMessage(5, "", message, null);
                }
                if (priority == 0) {
                    final String message = owner + " has logged out.";
                    HashMap messages = ChatHistory.channels;
                    Game.addChatMessage(5, "", message, null);
                }
                request.unlink();
            }
            // Reads the pool's head again on each step and continues from the cursor set before
            // the current notice was handled.
            MultiStore current = friends.head;
            following = (RestRequest) current.cursor;
            if ((RestRequest) current.sentinel == following) {
                current.cursor = null;
                following = null;
            } else {
                current.cursor = (RestRequest) following.result;
            }
        }
    }
}
