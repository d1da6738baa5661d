/*
 * Linked node carrying one long key, set by the constructor.
 */
package app.render;

public final class LongKeyNode extends LinkNode {

    public long key3;

    public LongKeyNode(long key) {
        key3 = key;
    }
}
