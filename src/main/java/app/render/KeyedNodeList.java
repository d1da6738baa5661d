package app.render;

/**
 * A list of keyed nodes; KeyInputHandler keeps its ClientStateListener in entries.
 */
public class KeyedNodeList {
    public Object entries;

    public KeyedNodeList() {
    }
}
