package app.collision;

/**
 * The name the region loader uses for a collision map.
 */
public final class FlagGrid extends CollisionMap {
    public FlagGrid(int width, int height, boolean subMap) {
        super(width, height, subMap);
    }
}
