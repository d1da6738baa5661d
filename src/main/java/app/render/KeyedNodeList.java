/*
 * Keeps named nodes in an insertion-ordered array and also in two hash maps, one keyed by current
 * name and one by previous name. Lookups by either name therefore avoid scanning, while the array
 * keeps the order. add appends and indexes a node, remove2 deletes it and shifts the array down,
 * and sort reorders only the array while the maps stay as they are. The array and both maps stay
 * in step only while nodes are changed through these methods.
 */
package app.render;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A bounded list of named nodes, indexed by each node's name (byKey) and by its previous name
 * (byTarget). Subclasses supply the node type.
 */
public abstract class KeyedNodeList {
    public final int capacity;
    public int count;
    public NamedNode[] nodes;
    public final HashMap byKey;
    public final HashMap byTarget;

    public KeyedNodeList(int capacity) {
        this.capacity = capacity;
        this.count = 0;
        // createArray is abstract and is called from this constructor, so a subclass's override
        // runs before that subclass's own fields are set.
        this.nodes = this.createArray(capacity);
        this.byKey = new HashMap();
        this.byTarget = new HashMap();
    }

    public abstract NamedNode[] createArray(int size);

    public abstract NamedNode createNode();

    /**
     * Returns the node listed under key, or null; an invalid key finds nothing.
     */
    public final NamedNode find(NameKey key) {
        return key.isValid() ? (NamedNode) this.byKey.get(key) : null;
    }

    /**
     * True when key is a listed name or the previous name of a listed node.
     */
    public final boolean contains(NameKey key) {
        if (!key.isValid()) {
            return false;
        }

        // A match in either map counts, so a node is still found under its previous name.
        return this.byKey.containsKey(key) || this.byTarget.containsKey(key);
    }

    /**
     * Appends a new node for name, with previousName as its former name, and indexes it.
     */
    public final NamedNode add(NameKey name, NameKey previousName) {
        NamedNode node = this.createNode();
        node.info = name;
        node.altInfo = previousName;
        // Callers must keep count below capacity, because nodes has exactly capacity slots. A
        // second node with a name already in use replaces the first in byKey, but both stay in the
        // array.
        this.nodes[this.count++] = node;
        this.registerNode(node);
        return node;
    }

    /**
     * Indexes node under its name and, if it has one, its previous name.
     */
    public final void registerNode(NamedNode node) {
        this.byKey.put(node.info, node);
        if (node.altInfo != null) {
            this.byTarget.put(node.altInfo, node);
        }
    }

    /**
     * Removes node from the list and from both indexes; later nodes move up one place.
     */
    public final void remove2(NamedNode node) {
        int index = this.indexOf(node);
        if (index == -1) {
            return;
        }

        --this.count;
        // Moves the count - index nodes after index down one place. For example, with count 5,
        // removing index 1 makes count 4 and moves nodes 2..4 to 1..3; slot 4 is then nulled so it
        // keeps no stale reference.
        System.arraycopy(this.nodes, index + 1, this.nodes, index, this.count - index);
        this.nodes[this.count] = null;
        this.byKey.remove(node.info);
        if (node.altInfo != null) {
            this.byTarget.remove(node.altInfo);
        }
    }

    public final int indexOf(NamedNode node) {
        for (int index = 0; index < this.count; ++index) {
            // Compares by identity, not equals, so only this exact node is found.
            if (this.nodes[index] == node) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Sorts the nodes by their own order (compareInfo).
     */
    public final void sort() {
        Arrays.sort(this.nodes, 0, this.count);
    }
}
