package app.render;

/**
 * A wall decoration on a scene tile: up to two models.
 */
public final class FloorObject {
    public SceneNode primary;
    public SceneNode secondary;
}
