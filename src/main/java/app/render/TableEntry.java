/*
 * An immutable row-wise mask with its bounds; the arrays are kept as passed in and are not copied.
 */
package app.render;

/**
 * A width by height shape given per row as a start offset and a length, used to mask drawing.
 * Kept in a widget cache, so it is a cache node.
 */
public final class TableEntry extends LinkedNode2 {

    public final int width;
    public final int height;
    /**
     * rowWidths[r] and rowOffsets[r] describe row r, so both arrays need at least height entries.
     */
    public final int[] rowWidths;
    public final int[] rowOffsets;

    public TableEntry(int width, int height, int[] rowWidths, int[] rowOffsets) {
        this.width = width;
        this.height = height;
        this.rowWidths = rowWidths;
        this.rowOffsets = rowOffsets;
    }
}
