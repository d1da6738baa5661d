/*
 * Two static helpers; interpolate only forwards its arguments to app.fixedmath.Stepper.translate.
 */
package app.util;

/**
 * Coordinate and message helpers.
 */
public final class Stepper {

    /**
     * Same move as app.fixedmath.Stepper.translate.
     */
    public static int interpolate(int from, int unit, int to, int value) {
        return app.fixedmath.Stepper.translate(from, unit, to, value);
    }

    /**
     * Returns prefix, the number and suffix joined.
     */
    public static String concat(String prefix, int value, String suffix) {
        // String concatenation writes the int in decimal, so ("Level ", 5, "!") gives "Level 5!".
        return prefix + value + suffix;
    }
}
