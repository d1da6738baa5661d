/*
 * Holds one mouse event: position, button, time and modifier flags, as MouseHandler reads them.
 */
package events;

/**
 * A mouse event in AWT form: position in client pixels, button (1 left, 2 middle, 3 right) and
 * the time it was taken.
 */
public final class PointerEvent {
    public long time;
    public int x;
    public int y;
    public int button;
    public boolean consumed;
    /**
     * Copied through from the event source; MouseHandler does not read it.
     */
    public boolean popupTrigger;
    public boolean metaDown;
    public boolean altDown;
}
