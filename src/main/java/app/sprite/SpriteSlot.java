/*
 * Size and kind are fixed for each slot; only the pixel array comes and goes, and it is null until
 * a caller fills it and again after release.
 */
package app.sprite;

/**
 * Holds the pixels of one level's map image until released.
 */
public final class SpriteSlot {
    public final int width;
    public final int height;
    /** Set for the detailed image of a view other than the main one. */
    public final boolean detailed;
    public int[] pixels;

    public SpriteSlot(int width, int height, boolean detailed) {
        this.width = width;
        this.height = height;
        this.detailed = detailed;
    }

    /**
     * Drops the pixels; they are made again when next needed.
     */
    public final void release() {
        // Width and height are kept, so the array can be rebuilt at the same size.
        this.pixels = null;
    }
}
