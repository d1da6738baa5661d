/*
 * Moves a base int by step for each unit that value lies below from; a value above from gives a
 * negative count, and int overflow wraps.
 */
package math;

/**
 * Integer steps for colour fades.
 */
public final class FixedMath {

    /**
     * Returns base + (from - value) * step: step applied once per unit that value lies below from.
     * scaleDifference(50, 40, 5, 65280) = 65330.
     */
    public static int scaleDifference(int from, int value, int step, int base) {
        return base + (from - value) * step;
    }
}
