/*
 * An immutable snapshot of the client area's size, its scale into view pixels and the four insets;
 * any change needs a new instance.
 */
package app.ui;

/**
 * The client area in client pixels, the view pixels per client pixel and the window insets.
 */
public final class Viewport {
    public final int width;
    public final int height;
    /**
     * For example, with scaleX 2 a client width of 400 spans 800 view pixels.
     */
    public final float scaleX;
    public final float scaleY;
    public final int topInset;
    public final int leftInset;
    public final int rightInset;
    public final int bottomInset;

    public Viewport(int width, int height, float scaleX, float scaleY, int topInset, int leftInset, int rightInset, int bottomInset) {
        this.width = width;
        this.height = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.topInset = topInset;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.bottomInset = bottomInset;
    }
}
