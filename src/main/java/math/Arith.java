/*
 * Two float helpers that fold a three-factor product into a running sum, one adding it and the
 * other taking it away, each a single expression.
 */
package math;

/**
 * Float helpers for the matrix code: one three-way product added to or taken from a sum.
 */
public final class Arith {

    /** Returns sum plus a * b * c. */
    public static float addProduct(float a, float b, float c, float sum) {
        return sum + a * b * c;
    }

    /** Returns sum minus a * b * c. */
    public static float subtractProduct(float a, float b, float c, float sum) {
        return sum - a * b * c;
    }
}
