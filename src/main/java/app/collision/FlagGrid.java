/*
 * Builds a region's collision flags from placed objects and walls on top of CollisionMap.
 * addObject and addWall break each shape into per-tile bits and pass them to mark. mark skips
 * tiles that fall off the map once the offset is taken off, and for solid shapes it also sets the
 * same bits nine places higher. Each wall sets a flag on both tiles that share its edge or corner,
 * so a route search starting from either side meets it.
 */
package app.collision;

/**
 * The name the region loader uses for a collision map; it adds the flags of placed locs.
 * Wall bits follow the route search's masks: 0x1 north-west corner, 0x2 north wall, 0x4
 * north-east corner, 0x8 east wall, 0x10 south-east corner, 0x20 south wall, 0x40 south-west
 * corner, 0x80 west wall, 0x100 a blocking object. The same bits shifted left by 9 mark what also
 * stops projectiles (the shift is ours, inferred from the loc field solid).
 */
public final class FlagGrid extends CollisionMap {
    /** Flag of a tile taken by a blocking object. */
    public static final int OBJECT = 0x100;
    /** Shift from a walking flag to its projectile flag. */
    public static final int PROJECTILE_SHIFT = 9;

    /**
     * Every tile starts BLOCKED, outside the loaded regions, until the region loader flips it off.
     */
    public FlagGrid(int width, int height, boolean subMap) {
        super(width, height, subMap);
        // Filling every column leaves any tile that no region reaches BLOCKED; loading a region
        // later clears that bit through setFlags.
        for (int[] column : this.flags) {
            java.util.Arrays.fill(column, BLOCKED);
        }
    }

    /**
     * Adds flag to the tile at region position (x, y) when it lies on the map, and its projectile
     * flag too when solid.
     */
    public final void mark(int x, int y, int flag, boolean solid) {
        if (this.inBounds(x, y)) {
            // Bits are ORed in, so marking the same tile twice changes nothing and never clears a
            // bit. Example: flag 0x2 with solid gives 0x2 | 0x400 = 0x402.
            this.flags[x - this.offsetX][y - this.offsetY] |= solid ? flag | flag << PROJECTILE_SHIFT : flag;
        }
    }

    /**
     * Blocks the sizeX by sizeY tiles from region position (x, y).
     */
    public final void addObject(boolean solid, int x, int y, int sizeX, int sizeY) {
        // Covers x to x + sizeX - 1 and y to y + sizeY - 1. A size of zero or less marks nothing,
        // and mark skips tiles past the map edge.
        for (int tileX = x; tileX < x + sizeX; tileX++) {
            for (int tileY = y; tileY < y + sizeY; tileY++) {
                this.mark(tileX, tileY, OBJECT, solid);
            }
        }
    }

    /**
     * Adds a wall of loc type 0 (a straight wall on edge orientation: 0 west, 1 north, 2 east,
     * 3 south), 1 or 3 (a corner post: 0 north-west, 1 north-east, 2 south-east, 3 south-west) or
     * 2 (the edge orientation and the next one clockwise) at region position (x, y). The tile
     * across each edge or corner gets the matching opposite flag.
     */
    public final void addWall(boolean solid, int x, int y, int type, int orientation) {
        // A type other than 0 to 3 marks nothing.
        if (type == 0) {
            this.addEdge(solid, x, y, orientation);
        } else if (type == 1 || type == 3) {
            if (orientation == 0) {
                // Example: orientation 0 at (10, 10) sets 0x1 there and 0x10 on (9, 11), the tile
                // that touches that corner diagonally.
                this.mark(x, y, 0x1, solid);
                this.mark(x - 1, y + 1, 0x10, solid);
            } else if (orientation == 1) {
                this.mark(x, y, 0x4, solid);
                this.mark(x + 1, y + 1, 0x40, solid);
            } else if (orientation == 2) {
                this.mark(x, y, 0x10, solid);
                this.mark(x + 1, y - 1, 0x1, solid);
            } else if (orientation == 3) {
                this.mark(x, y, 0x40, solid);
                this.mark(x - 1, y - 1, 0x4, solid);
            }
        } else if (type == 2) {
            this.addEdge(solid, x, y, orientation);
            // This parses as (orientation + 1) & 3, so orientation 3 wraps to 0: a type 2 wall at
            // orientation 3 gets its south and west edges.
            this.addEdge(solid, x, y, orientation + 1 & 3);
        }
    }

    /**
     * Adds the wall on edge orientation (0 west, 1 north, 2 east, 3 south) of the tile, and the
     * opposite edge of the tile beyond it.
     */
    public final void addEdge(boolean solid, int x, int y, int orientation) {
        // An orientation outside 0 to 3 marks nothing.
        if (orientation == 0) {
            this.mark(x, y, 0x80, solid);
            this.mark(x - 1, y, 0x8, solid);
        } else if (orientation == 1) {
            this.mark(x, y, 0x2, solid);
            this.mark(x, y + 1, 0x20, solid);
        } else if (orientation == 2) {
            this.mark(x, y, 0x8, solid);
            this.mark(x + 1, y, 0x80, solid);
        } else if (orientation == 3) {
            this.mark(x, y, 0x20, solid);
            this.mark(x, y - 1, 0x2, solid);
        }
    }
}
