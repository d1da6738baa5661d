package app.render;

/**
 * Plain list node carrying a count, priority and enabled flag.
 */
public final class ToggleNode extends LinkNode {
    public int count;
    public boolean enabled;
    public int priority;
}
