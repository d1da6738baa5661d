/*
 * Holds a fixed width and height pair. Class setup sets DEFAULT_ID to 0 and builds seven square
 * sizes from 8 to 128, sorting them with SortComparator(0).
 */
package app.render;

import java.util.Arrays;

public final class TileSize {
    public static final int DEFAULT_ID;
    public final int width;
    public final int height;

    static {
        int defaultIndex = 0;
        DEFAULT_ID = defaultIndex;
        TileSize[] options = new TileSize[]{new TileSize(16, 16), new TileSize(8, 8), new TileSize(64, 64), new TileSize(32, 32), new TileSize(96, 96), new TileSize(48, 48), new TileSize(128, 128)};
        Arrays.sort(options, new SortComparator(0));
    }

    public TileSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
