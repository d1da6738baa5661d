/*
 * Plain data holder for one wall decoration, with no methods. The scene code sets and reads its
 * fields directly, and Game.tagId reads the loc id out of tag.
 */
package app.render;

/**
 * A wall decoration on a scene tile: up to two models, placed by Movement.addWallDecoration.
 */
public final class FloorObject {
    public SceneNode primary;
    public SceneNode secondary;
    /** Bits 20 and up hold the loc id. */
    public long tag;
    /** Fine position of the tile's centre on the padded scene, and height. */
    public int x;
    public int y;
    public int z;
    /** Wall edge the decoration hangs on, 256 for a diagonal one whose direction is orientation. */
    public int mask;
    public int orientation;
    /** Displacement of the primary and of the secondary model from the tile centre. */
    public int offsetX;
    public int offsetY;
    public int offset2X;
    public int offset2Y;
    /** Loc type and rotation, packed as the region loader does. */
    public int config;
}
