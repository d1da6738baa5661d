/*
 * A mutable wall record; the loc id comes back out of tag when it is shifted right by 20 bits.
 */
package app.render;

/**
 * A wall on a scene tile: up to two models and the tag of the loc that placed it.
 */
public final class WallObject {
    public SceneNode primary;
    public SceneNode secondary;
    /** Bits 20 and up hold the loc id. */
    public long tag;
    /** Fine position of the tile's centre on the padded scene, and height. */
    public int x;
    public int y;
    public int z;
    /** Edges the primary and secondary model stand on (1 << orientation, 16 << orientation for corners). */
    public int maskA;
    /**
     * Example for orientation 2: a straight edge gives mask 4 and a corner gives 64.
     */
    public int maskB;
    /** Loc type and rotation, packed as the region loader does. */
    public int config;
}
