/*
 * Holds the static state the triangle fillers share: the viewport in StreamState, the HSL-to-RGB
 * palette, the trig and reciprocal tables, and two TexturedSpanRenderer instances over the same
 * viewport. setClip must run after Rasterizer2D's clip changes, so that the viewport's row offsets
 * and edges match it. setBrightness must fill colorPalette before shaded triangles use it. The
 * draw methods only forward to whichever renderer selectPipeline last chose.
 */
package app.render;

/**
 * The static 3D rasterizer: the shared viewport state, the colour palette, the trig tables and
 * the two span renderers that fill triangles into Rasterizer2D's target. Mode 0 renders with the
 * depth buffer; mode 1 renders without it.
 */
public abstract class Rasterizer extends Rasterizer2D {
    public static final StreamState viewport = new StreamState();
    public static final int[] colorPalette = new int[65536];
    public static final int[] sinTable = TrigTables.SIN;
    public static final int[] cosTable = TrigTables.COS;
    public static final float[] sinFloat = app.util.TrigTables.sinTable;
    public static final float[] cosFloat = app.util.TrigTables.cosTable;
    /** 65536 / i for i from 1; entry 0 is left at 0. */
    public static final int[] reciprocalFixed = new int[2048];
    public static final TexturedSpanRenderer depthPipeline = new TexturedSpanRenderer(viewport, 0);
    public static final TexturedSpanRenderer plainPipeline = new TexturedSpanRenderer(viewport, 1);
    /**
     * Shared by every caller; it starts as the renderer without depth.
     */
    public static TexturedSpanRenderer activePipeline = plainPipeline;

    static {
        for (int i = 1; i < reciprocalFixed.length; i++) {
            // Example: entry 3 is 21845, so multiplying by it and shifting right by 16 divides by
            // 3.
            reciprocalFixed[i] = 65536 / i;
        }
    }

    /** Picks the depth-buffered renderer when depth is set, the plain one otherwise. */
    public static void selectPipeline(boolean depth) {
        activePipeline = depth ? depthPipeline : plainPipeline;
    }

    /**
     * Takes the 3D clip from Rasterizer2D's clip rectangle and puts the projection centre in its
     * middle.
     */
    public static void setClip() {
        int clipWidth = clipMaxX - clipMinX;
        int clipHeight = clipMaxY - clipMinY;
        viewport.maxLazy = clipWidth;
        viewport.limit = clipHeight;
        // rowOffsets only grows; a smaller clip reuses the longer array.
        if (viewport.rowOffsets.length < clipHeight) {
            viewport.rowOffsets = new int[clipHeight];
        }
        for (int row = 0; row < clipHeight; row++) {
            // Start index of each clip row in the pixel array: clipMinY 10, width 640 and clipMinX
            // 5 give 6405 for row 0.
            viewport.rowOffsets[row] = (clipMinY + row) * width + clipMinX;
        }
        setOrigin(clipMinX + clipWidth / 2, clipMinY + clipHeight / 2);
    }

    /** Moves the projection centre to (x, y) in target pixels and updates the clip edges around it. */
    public static void setOrigin(int x, int y) {
        // The origin is kept relative to the clip's corner, and the signed distances to the left,
        // right, top and bottom clip edges are stored beside it. A 512-wide clip from 0, centred
        // at 256, gives -256 and 256.
        viewport.matchLength = x - clipMinX;
        viewport.hashHead = y - clipMinY;
        viewport.chainLength = -viewport.matchLength;
        viewport.goodMatch = viewport.maxLazy - viewport.matchLength;
        viewport.hashPrev = -viewport.hashHead;
        viewport.namedGroups = viewport.limit - viewport.hashHead;
    }

    /** Raises each channel of rgb (0..255) to the power gamma, on a 0..1 scale. */
    public static int gammaCorrect(int rgb, double gamma) {
        // Channel 128 at gamma 2 gives (0.5)^2 = 0.25, which is 64; gamma 1 leaves colours
        // unchanged.
        double r = Math.pow((rgb >> 16) / 256.0, gamma);
        double g = Math.pow((rgb >> 8 & 255) / 256.0, gamma);
        double b = Math.pow((rgb & 255) / 256.0, gamma);
        return ((int) (r * 256.0) << 16) + ((int) (g * 256.0) << 8) + (int) (b * 256.0);
    }

    /**
     * Rebuilds colorPalette, packed HSL (6-bit hue, 3-bit saturation, 7-bit lightness) to RGB,
     * with the given gamma, and records it in Game.brightness.
     */
    public static void setBrightness(double brightness) {
        Game.brightness = brightness;
        for (int hsl = 0; hsl < 65536; hsl++) {
            // The offsets place each hue and saturation in the middle of its step (1/128 for a
            // 1/64 hue step, 1/16 for a 1/8 saturation step). Lightness 0 still gives black, since
            // q and p are then 0.
            double hue = (hsl >> 10 & 63) / 64.0 + 0.0078125;
            double sat = (hsl >> 7 & 7) / 8.0 + 0.0625;
            double lit = (hsl & 127) / 128.0;
            // This is the standard HSL conversion: q and p are the top and bottom of the channel
            // range for this lightness and saturation.
            double q = lit < 0.5 ? lit * (1.0 + sat) : lit + sat - lit * sat;
            double p = 2.0 * lit - q;
            double r = hueToChannel(p, q, hue + 1.0 / 3.0);
            double g = hueToChannel(p, q, hue);
            double b = hueToChannel(p, q, hue - 1.0 / 3.0);
            int rgb = ((int) (r * 256.0) << 16) + ((int) (g * 256.0) << 8) + (int) (b * 256.0);
            colorPalette[hsl] = gammaCorrect(rgb, brightness);
        }
    }

    private static double hueToChannel(double p, double q, double hue) {
        // Wraps hue into 0..1, then picks the rising, flat top, falling or flat bottom part of the
        // channel's curve.
        if (hue < 0.0) hue += 1.0;
        if (hue > 1.0) hue -= 1.0;
        if (hue * 6.0 < 1.0) return p + (q - p) * 6.0 * hue;
        if (hue * 2.0 < 1.0) return q;
        if (hue * 3.0 < 2.0) return p + (q - p) * (2.0 / 3.0 - hue) * 6.0;
        return p;
    }

    /** Fills a textured triangle through the active renderer. */
    public static void drawTexturedTriangle(float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2,
            int c0, int c1, int c2, int u0, int u1, int u2, int v0, int v1, int v2, int w0, int w1, int w2, int textureId) {
        activePipeline.drawTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, c0, c1, c2, u0, u1, u2, v0, v1, v2, w0, w1, w2, textureId);
    }

    /** Fills a triangle of one RGB colour through the active renderer. */
    public static void drawFlatTriangle(float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2, int rgb) {
        activePipeline.drawTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, rgb);
    }

    /** Fills a triangle shaded between three palette colours through the active renderer. */
    public static void drawShadedTriangle(float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2,
            int c0, int c1, int c2) {
        activePipeline.drawShadedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, c0, c1, c2);
    }
}
