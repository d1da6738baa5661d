/*
 * Gathers small static helpers in the nested Stepper class. translate forwards to
 * app.fixedmath.Stepper; the others compute their result directly.
 */
package app.render;

/**
 * Fixed-point and coordinate helpers, grouped in Stepper.
 */
public final class FixedMath {

    /**
     * Grid and string steps used by the renderers and map zones.
     */
    public static final class Stepper {

        /**
         * Same move as app.fixedmath.Stepper.translate.
         */
        public static int translate(int from, int unit, int to, int value) {
            return app.fixedmath.Stepper.translate(from, unit, to, value);
        }

        /**
         * Returns first followed by second.
         */
        public static String concat(String first, String second) {
            return first.concat(second);
        }

        /**
         * Returns d - a * b * c: with b = 4 and d = q * q, the discriminant q * q - 4ac of a
         * quadratic.
         */
        public static float discriminant(float a, float b, float c, float d) {
            // Example: a = 1, b = 4, c = 2 and d = 9 give 9 - 8 = 1. A negative result means the
            // quadratic has no real root.
            return d - a * b * c;
        }
    }
}
