/*
 * Fills four 2048-entry lookup tables, covering one full turn, with sine and cosine once at class
 * load, as floats and as ints scaled by 65536.
 */
package app.util;

public abstract class TrigTables {

    /** Integer scale factor (65536) for fixed-point sin/cos values. */
    private static final int FIXED_POINT_SCALE = 65536;
    /** Multiplier to convert table index to radians: 2*pi / 2048. */
    private static final double RADIANS_PER_INDEX = 0.0030679615;
    public static final int[] sinFixed = new int[2048];
    public static final int[] cosFixed = new int[2048];
    public static final float[] sinTable = new float[2048];
    public static final float[] cosTable = new float[2048];

    static {
        for (int i = 0; i < 2048; ++i) {
            double j = (double) i * RADIANS_PER_INDEX;
            double s = Math.sin(j);
            double c = Math.cos(j);
            sinTable[i] = (float) s;
            cosTable[i] = (float) c;
            // The cast truncates toward zero, so fixed values stay within -65536..65536; index 512
            // (about 1.5708 rad) holds a sine close to 1.
            sinFixed[i] = (int) (s * FIXED_POINT_SCALE);
            cosFixed[i] = (int) (c * FIXED_POINT_SCALE);
        }

    }

}
