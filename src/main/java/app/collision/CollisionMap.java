/*
 * Stores per-tile movement flags for one level in a width by height array whose origin sits at
 * (offsetX, offsetY) in level tiles. inBounds takes level coordinates and subtracts the offsets.
 * setFlags and hasFlag index the array directly, so their callers must take the offset off first.
 */
package app.collision;

/**
 * Movement flags of one level, one int per tile. A tile's flags sit at
 * (x - offsetX, y - offsetY).
 */
public class CollisionMap {
    /** Flag set on every tile outside the loaded regions. */
    public static final int BLOCKED = 0x40000000;

    public final int width;
    public final int height;
    public int offsetX;
    public int offsetY;
    public final int[][] flags;
    /** Set for the map of a view other than the main one. */
    public final boolean subMap;

    public CollisionMap(int width, int height, boolean subMap) {
        this.width = width;
        this.height = height;
        this.subMap = subMap;
        this.flags = new int[width][height];
    }

    /**
     * Returns whether the position (before the offset is taken off) lies on the map.
     */
    public final boolean inBounds(int x, int y) {
        int localX = x - this.offsetX;
        int localY = y - this.offsetY;
        // With offsetX 64 and width 104, x 64 maps to column 0 and x 168 to column 104, which is
        // out; negative local values are out too.
        return localX >= 0 && localY >= 0 && localX < this.width && localY < this.height;
    }

    /**
     * Flips the flag bits of the tile at (x, y), given without the offset. The region loader flips
     * BLOCKED off each tile of a region it loads (a FlagGrid starts with BLOCKED everywhere).
     */
    public final void setFlags(int x, int y, int flag) {
        // XOR toggles the bits, so flipping the same flag twice restores the tile. An index
        // outside the array throws ArrayIndexOutOfBoundsException.
        this.flags[x][y] ^= flag;
    }

    /**
     * Returns whether the tile at (x, y), given without the offset, has any of the mask bits.
     */
    public final boolean hasFlag(int x, int y, int mask) {
        return (this.flags[x][y] & mask) != 0;
    }
}
