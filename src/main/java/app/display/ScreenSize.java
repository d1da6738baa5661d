/*
 * Holds the drawing area's current width and height, which resize replaces together without any
 * range check.
 */
package app.display;

/**
 * The size of the client's drawing area, in client pixels.
 */
public final class ScreenSize {
    public int width;
    public int height;

    /** Sets the size. */
    public final void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
