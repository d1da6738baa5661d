/*
 * Maps a step within a tile to a pixel row counted from the map's top edge.
 */
package app.render;

/**
 * Pixel positions inside map tiles.
 */
public final class TileMath {

    /**
     * Steps along a tile's pixels.
     */
    public static final class Stepper {

        /**
         * Returns the pixel row of step i down the tile at y, counting rows from the top of a
         * map (top - y) tiles tall. Step 0 is the tile's top row.
         */
        public static int rowOffset(int top, int y, int tileSize, int i) {
            // Example: top 10, y 7, tileSize 4 and i 1 give 3 * 4 + 1 = 13.
            return (top - y) * tileSize + i;
        }
    }
}
