package app.render;

/**
 * A wall on a scene tile: up to two models and the tag of the loc that placed it.
 */
public final class WallObject {
    public SceneNode primary;
    public SceneNode secondary;
    /** Bits 20 and up hold the loc id. */
    public long tag;
}
