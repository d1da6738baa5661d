/*
 * The mesh of one shaped tile: its vertex arrays, per-triangle corner indices and colours. The
 * static scratch arrays are shared by every instance and hold six entries each, so only one tile
 * can be projected through them at a time.
 */
package app.render;

/**
 * A shaped tile of the scene, kept as triangles over its own vertices.
 */
public final class TileState {
    /** Per-vertex scratch arrays filled while a tile is projected. */
    public static float[] screenX = new float[6];
    public static float[] screenY = new float[6];
    public static float[] screenZ = new float[6];
    public static float[] screenDepth = new float[6];
    public static float[] outX = new float[6];
    public static float[] outY = new float[6];
    public static float[] outZ = new float[6];
    public static int[] viewX = new int[6];
    public static int[] viewY = new int[6];
    public static int[] viewZ = new int[6];

    public int[] vertexX;
    public int[] vertexY;
    public int[] vertexZ;
    /** Corner indices of each triangle. */
    /** Per-triangle texture ids, or null for an untextured tile. */
    public int[] cache;
    /**
     * idxA[t], idxB[t] and idxC[t] are the indices of triangle t's corners in vertexX, vertexY and
     * vertexZ.
     */
    public int[] idxA;
    public int[] idxB;
    public int[] idxC;
    public int shape;
    public int rotation;
    public int primaryColor;
    public int secondaryColor;
    /** Lit HSL colour at each triangle's first, second and third corner; 12345678 where not drawn. */
    public int[] colorA;
    public int[] colorB;
    public int[] colorC;
}
