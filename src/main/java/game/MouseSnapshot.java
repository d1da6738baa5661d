/*
 * Holds one frame's copy of the mouse state, so all widgets in the walk see the same values even
 * if input arrives meanwhile.
 */
package game;

/**
 * The mouse state taken once per frame before the widget walk, so every widget sees the same
 * buttons, position, click and scroll.
 */
public class MouseSnapshot {

    /** The button held: 1 left, 2 right, 4 middle, 0 none. */
    public int button;
    public int x;
    public int y;

    /** The button of this frame's click, 0 when there was none, and where it happened. */
    public int clickButton;
    public int clickX;
    public int clickY;

    /** Wheel notches this frame. */
    public int scroll;

    /**
     * Returns the frame's pointer position, not the click position.
     */
    public int currentX() {
        return x;
    }

    public int currentY() {
        return y;
    }

}
