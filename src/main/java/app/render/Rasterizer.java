package app.render;

/**
 * The static 3D rasterizer: the shared viewport state, the colour palette and the trig tables
 * that the span renderers and the model code read while they draw into Rasterizer2D's target.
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

    static {
        for (int i = 1; i < reciprocalFixed.length; i++) {
            reciprocalFixed[i] = 65536 / i;
        }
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
        if (viewport.rowOffsets.length < clipHeight) {
            viewport.rowOffsets = new int[clipHeight];
        }
        for (int row = 0; row < clipHeight; row++) {
            viewport.rowOffsets[row] = (clipMinY + row) * width + clipMinX;
        }
        setOrigin(clipMinX + clipWidth / 2, clipMinY + clipHeight / 2);
    }

    /** Moves the projection centre to (x, y) in target pixels and updates the clip edges around it. */
    public static void setOrigin(int x, int y) {
        viewport.matchLength = x - clipMinX;
        viewport.hashHead = y - clipMinY;
        viewport.chainLength = -viewport.matchLength;
        viewport.goodMatch = viewport.maxLazy - viewport.matchLength;
        viewport.hashPrev = -viewport.hashHead;
        viewport.namedGroups = viewport.limit - viewport.hashHead;
    }

    /** Raises each channel of rgb (0..255) to the power gamma, on a 0..1 scale. */
    public static int gammaCorrect(int rgb, double gamma) {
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
            double hue = (hsl >> 10 & 63) / 64.0 + 0.0078125;
            double sat = (hsl >> 7 & 7) / 8.0 + 0.0625;
            double lit = (hsl & 127) / 128.0;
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
        if (hue < 0.0) hue += 1.0;
        if (hue > 1.0) hue -= 1.0;
        if (hue * 6.0 < 1.0) return p + (q - p) * 6.0 * hue;
        if (hue * 2.0 < 1.0) return q;
        if (hue * 3.0 < 2.0) return p + (q - p) * (2.0 / 3.0 - hue) * 6.0;
        return p;
    }
}
