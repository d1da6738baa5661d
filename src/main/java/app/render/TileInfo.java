/*
 * A mutable colour record for one tile; texture starts at -1, so a new instance stays
 * plain-coloured until a texture is set.
 */
package app.render;

/**
 * A plain square tile of the scene: one colour over the whole tile.
 */
public final class TileInfo {
    /** Set when the tile is flat, so its corner height serves the whole tile. */
    public boolean fixed;
    public int color;
    /** Lit HSL colour of each corner; 12345678 where the tile is not drawn. */
    public int colorSW;
    public int colorSE;
    public int colorNE;
    public int colorNW;
    /** Texture id, or -1 for a plain colour. */
    public int texture = -1;
}
