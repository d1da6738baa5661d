/*
 * Groups small fixed-point helpers used when stepping values along edges.
 */
package app.render;

/**
 * Interpolation helpers for the rasterizers.
 */
public final class Interpolation {

    /**
     * 16.16 fixed-point stepping along an edge.
     */
    public static final class Fixed {

        /** Moves value, which holds at position from, on by slope per step to position to. */
        public static int advance(int to, int from, int slope, int value) {
            // For example, value 65536 at from 2 with slope 32768, moved to position 5, gives
            // 65536 + 3 * 32768 = 163840.
            return value + (to - from) * slope;
        }
    }
}
