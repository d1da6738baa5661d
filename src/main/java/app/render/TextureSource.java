/*
 * Mutable rasterizer target state with no logic of its own: whoever draws sets the clip,
 * projection and write flags here before faces are filled. Defaults write both colour and depth,
 * draw faces opaque and use a zoom of 512, so a point 100 units right of the view axis at depth
 * 1024 lands 100 * 512 / 1024 = 50 columns from matchLength. rowOffsets starts empty, so it has to
 * be filled before any row is drawn.
 */
package app.render;

/**
 * The 3D rasterizer's view of its target: the clip rectangle as row offsets and sizes, the
 * projection centre and zoom, the write flags and the texture store. Rasterizer keeps one in
 * Rasterizer.viewport; the span renderers read it while they fill triangles.
 */
public class TextureSource {
    /** Supplies texture pixels, average colours and per-texture flags. */
    public TextureLoader store;
    /** Start of each clip row in Rasterizer2D.pixels, at the clip's left edge. */
    public int[] rowOffsets = new int[0];
    /** Clip height: rows from 0 up to, but not including, limit are drawn. */
    public int limit;
    /** Clip width: spans are clamped to 0 up to maxLazy when clipEdges is set. */
    public int maxLazy;
    /** Projection centre, in clip columns. */
    public int matchLength;
    /** Projection centre, in clip rows. */
    public int hashHead;
    /** Projection zoom: screen offset = view offset * windowSize / depth. */
    public int windowSize = 512;
    /** Clip right, left, top and bottom edges measured from the projection centre. */
    public int goodMatch;
    public int chainLength;
    public int hashPrev;
    public int namedGroups;
    /** Set while the face being drawn may reach outside 0 up to maxLazy. */
    public boolean clipEdges;
    /** 1 when colour is written, 0 when only depth is. */
    public int position = 1;
    /** 1 when depth is written. */
    public int depthWrite = 1;
    /** Alpha of the face being drawn; 0 draws it opaque. */
    public int faceAlpha;
    /** Set to shade spans four pixels at a time. */
    public boolean flush;
    public int minMatch;
    public int mode;
    /**
     * Each target allocates its own ByteQuad.
     */
    public ByteQuad output = new ByteQuad();
    public boolean enabled = true;
}
