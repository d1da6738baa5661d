/*
 * Holds a tile position and converts it to and from one int, with 2 bits of plane at bit 28 and 14
 * bits each for x and y; plane 1, x 3200 and y 3200 pack to 320867456.
 */
package app.render;

/**
 * A world tile position: plane, x and y.
 */
public final class ArchiveEntry {

    public int plane;
    public int x;
    public int y;

    public ArchiveEntry() {
    }

    public ArchiveEntry(int plane, int x, int y) {
        this.plane = plane;
        this.x = x;
        this.y = y;
    }

    /**
     * Unpacks plane << 28 | x << 14 | y.
     */
    public ArchiveEntry(int packed) {
        this.plane = packed >> 28 & 3;
        this.x = packed >> 14 & 16383;
        this.y = packed & 16383;
    }

    /**
     * Returns the scene position of a tile's centre, 128 units per tile; tile 50 gives 6464.
     */
    public static float toSceneCoord(int tile) {
        return (float) (tile * 128 + 64);
    }

    /**
     * Packs the position as plane << 28 | x << 14 | y, the form the int constructor reads.
     */
    public int pack() {
        // A plane outside 0 to 3, or an x or y outside 0 to 16383, spills into the neighbouring
        // field, so callers must keep the values in range.
        return this.plane << 28 | this.x << 14 | this.y;
    }
}
