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

    /**
     * Returns the loc id kept in the tag.
     */
    public final int getLocId() {
        return (int) (this.tag >>> 20 & 0xFFFFFFFFL);
    }
}
