/*
 * Holds one placed scene object: its model, its level, its inclusive tile footprint, its packed
 * tag, its fine centre and height, and its drawing angle. Movement.addObject fills it in, and the
 * scene reads it back when drawing and picking.
 */
package app.render;

/**
 * An object placed in the scene over the tiles minX..maxX and minY..maxY.
 */
public final class GameObject {
    public SceneNode renderable;
    public int plane;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    /** Bits 16-18 hold the kind and bits 20 and up the loc id. */
    public long tag;
    /** Fine position of the footprint's centre on the padded scene, 128 units a tile, and height. */
    public int x;
    public int y;
    public int z;
    /** Angle added when drawing (256 for a diagonal loc). */
    public int orientation;
    /** Loc type in bits 6 and up and rotation in bits 0-1, as the region loader packs it. */
    public int config;

    /**
     * Returns the loc id kept in the tag.
     */
    public final int getLocId() {
        // The unsigned shift brings bit 20 down to bit 0, and the mask keeps 32 bits before the
        // int cast. For example, a tag of (7L << 20) | (2L << 16) gives 7.
        return (int) (this.tag >>> 20 & 0xFFFFFFFFL);
    }
}
