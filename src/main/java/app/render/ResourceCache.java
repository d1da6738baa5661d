/*
 * A KeyedNodeList of OrderedNode entries, capped at 400 and keyed by NameKey built with the stored
 * loader. readEntries applies a packet's records up to an end offset. A flag-4 record looks up a
 * normalized name and passes it, with false, to LocType.sharedLoader.updateFriend. Any other
 * record carries a key, an alias key and an unused string; it renames or merges an existing node,
 * or appends a new one.
 */
package app.render;

import java.util.HashMap;

import app.util.NameUtil;
import osrs.Client;

public final class ResourceCache extends KeyedNodeList {

    public final TransitionType loader;

    public ResourceCache(TransitionType loader) {
        super(400);
        this.loader = loader;
    }

    @Override
    public final NamedNode[] createArray(int size) {
        return new OrderedNode[size];
    }

    @Override
    public final NamedNode createNode() {
        return new OrderedNode();
    }

    public final void readEntries(int lengthOffset, PacketBuffer packet) {
        // The caller passes the end offset of this block, and reading stops when the buffer offset
        // reaches it.
        while (packet.position * -661977895 < lengthOffset) {
            int flag = packet.readUnsignedByte();
            boolean aliased;
            aliased = false;
            if (flag == 4) {
                String key = packet.readString();
                // An unknown name throws IllegalStateException, which abandons the rest of the
                // packet.
                if (Camera.lookup(NameUtil.normalize(key), loader) == null) {
                    throw new IllegalStateException();
                }
                LocType.sharedLoader.updateFriend(key, false);
            } else {
                NameKey key;
                NameKey aliasKey;
                // Bit 0 of the flag means the alias key may also identify the existing node.
                if ((flag & 1) != 0) {
                    aliased = true;
                }

                key = new NameKey(packet.readString(), loader);
                aliasKey = new NameKey(packet.readString(), loader);
                packet.readString();
                if (!key.isValid()) {
                    throw new IllegalStateException();
                }

                // If the key and the alias find two different nodes, the alias node is removed and
                // the key's node is kept. If only the alias matches, that node is adopted and
                // renamed.
                OrderedNode node = (OrderedNode) find(key);
                if (aliased) {
                    OrderedNode aliasNode = (OrderedNode) find(aliasKey);
                    if (aliasNode != null && node != aliasNode) {
                        if (node != null) {
                            remove2(aliasNode);
                        } else {
                            node = aliasNode;
                        }
                    }
                }

                if (node != null) {
                    // The node must be indexed under its old key; if it is not, the indexes
                    // disagree and reading aborts. Both old keys are unindexed before the new ones
                    // are set and the node is registered again.
                    if (((HashMap) byKey).remove(node.info) == null) {
                        throw new IllegalStateException();
                    }

                    if (node.altInfo != null) {
                        ((HashMap) byTarget).remove(node.altInfo);
                    }

                    node.info = key;
                    node.altInfo = aliasKey;
                    // The result of getClass is discarded; the call only throws
                    // NullPointerException when listState is null.
                    Client.instance.listState.getClass();
                    registerNode(node);
                } else {
                    int currentSize = count;
                    // New nodes get the list count before insertion as their priority, so
                    // priorities follow arrival order 0, 1, 2 and so on. At 400 entries the record
                    // is dropped.
                    if (currentSize < 400) {
                        ((OrderedNode) add(key, aliasKey)).priority = currentSize;
                    }
                }
            }
        }
    }
}
