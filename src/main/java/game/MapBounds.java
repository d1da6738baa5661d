package game;

/**
 * A rectangle of world-map sections: the first section and the count in each direction.
 */
public final class MapBounds {

    public int minX;
    public int minY;
    public int width;
    public int height;
}
