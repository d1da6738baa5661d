/*
 * Holds colour helper functions.
 */
package color;

/**
 * Colour helpers.
 */
public final class ColorUtil {

    /** Joins colour parts that each sit in their own bits (alpha, red, green, blue) into one ARGB value. */
    public static int combine(int a, int b, int c, int d) {
        // The parts must already be shifted into place, since overlapping bits would merge.
        return a | b | c | d;
    }
}
