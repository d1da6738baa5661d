/*
 * Turns a tile and a triangle number into three world-space corner points. It reads the corner
 * heights from the level's grid and scales tile coordinates by 128.
 */
package app.render;

/**
 * Gives the corners of the two triangles a square tile is split into along its south-west to
 * north-east diagonal.
 */
public final class HeightSampler {

    /**
     * Writes the world x, height and world z of the three corners of triangle 0 (south-west,
     * south-east, north-east) or triangle 1 (south-west, north-east, north-west) of the tile.
     */
    public static void fillSamples(int triangle, int[][][] heights, int level, int tileX, int tileZ, int[] xs, int[] ys, int[] zs) {
        int[][] levelHeights = heights[level];
        // Triangle 0 walks the offsets (0,0), (1,0), (1,1); any other value walks (0,0), (1,1),
        // (0,1). The two triangles share the diagonal.
        int[] cornerX = triangle == 0 ? new int[] {0, 1, 1} : new int[] {0, 1, 0};
        int[] cornerZ = triangle == 0 ? new int[] {0, 0, 1} : new int[] {0, 1, 1};
        for (int i = 0; i < 3; i++) {
            int x = tileX + cornerX[i];
            int z = tileZ + cornerZ[i];
            // A shift by 7 gives 128 world units per tile, so tile 3 starts at 384. heights must
            // reach tileX + 1 and tileZ + 1.
            xs[i] = x << 7;
            ys[i] = levelHeights[x][z];
            zs[i] = z << 7;
        }
    }
}
