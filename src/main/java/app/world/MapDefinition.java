package app.world;

/**
 * Which map regions a loader builds: a list of region ids, or for a dynamic map the template
 * chunk of each tile.
 */
public final class MapDefinition {
    /** Region ids: region x in bits 8 and up, region y in bits 0-7. */
    public int[] regionIds;
    /** Per level and chunk, the packed source chunk, or -1 for none. */
    public int[][][] templateTiles;
    /** Set when the map is built from template chunks. */
    public boolean dynamic;
}
