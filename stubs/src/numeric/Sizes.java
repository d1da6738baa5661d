// Replacement for a renamed library helper: checked size arithmetic.
package numeric;

/**
 * Size sums that fail instead of overflowing.
 */
public final class Sizes {

    /** Returns the sum of four sizes. */
    public static int total(int a, int b, int c, int d) {
        return Math.addExact(Math.addExact(a, b), Math.addExact(c, d));
    }
}
