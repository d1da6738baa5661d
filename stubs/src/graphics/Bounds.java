// Replacement for the renamed support-library insets value: four edge distances in pixels.
package graphics;

/**
 * Distances from the left, top, right and bottom edges.
 */
public final class Bounds {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
