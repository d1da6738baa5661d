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
    }
}
