/*
 * Two shared integers that hold the current width and height of the client's drawing area.
 */
package osrs;

/**
 * The size of the client's drawing area, in client pixels.
 */
public final class Viewport {

    public static int width;
    public static int height;
}
