package app.render;

/**
 * Precision constants of float arithmetic.
 */
public final class FloatConstants {
    /** The gap between 1 and the next larger float. */
    public static final float epsilon = Math.ulp(1.0F);
    /** Twice epsilon, the relative width that a float root search converges to. */
    public static final float doubleEpsilon = 2.0F * epsilon;
}
