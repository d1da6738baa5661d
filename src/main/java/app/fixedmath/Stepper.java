/*
 * Supplies one static conversion that moves a coordinate from a cell-scaled origin to an absolute
 * one, using plain int arithmetic.
 */
package app.fixedmath;

/**
 * Moves a coordinate from one grid origin to another.
 */
public final class Stepper {

    /**
     * Returns value - from * unit + to: the offset of value from cell from (unit tiles wide),
     * placed at the absolute position to. translate(50, 64, 128, 3210) = 3210 - 3200 + 128 = 138.
     */
    public static int translate(int from, int unit, int to, int value) {
        return value - from * unit + to;
    }
}
