package app.render;

/**
 * A plain square tile of the scene: one colour over the whole tile.
 */
public final class TileInfo {
    /** Set when the tile is flat, so its corner height serves the whole tile. */
    public boolean fixed;
    public int color;
}
