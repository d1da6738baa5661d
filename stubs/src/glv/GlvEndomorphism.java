// Replacement for a renamed crypto-library type: a GLV endomorphism of a prime-field curve, used to
// split a scalar into two half-length ones.
package glv;

import java.math.BigInteger;

import app.profileinstaller.Wrapper;
import ec.IntTable;

/**
 * The map (x, y) -> (beta*x, y), which multiplies points by lambda, and the lattice basis that
 * splits a scalar k into k1 + k2*lambda.
 */
public final class GlvEndomorphism {
    /** Kind of the wrapper that carries beta as the point map. */
    public static final int POINT_MAP = 31;

    public final BigInteger lambda;
    public final BigInteger[] v1;
    public final BigInteger[] v2;
    /** Holds beta in its target. */
    public final Wrapper pointMap;

    public GlvEndomorphism(IntTable beta, BigInteger lambda, BigInteger[] v1, BigInteger[] v2) {
        this.lambda = lambda;
        this.v1 = v1;
        this.v2 = v2;
        this.pointMap = new Wrapper(POINT_MAP, beta);
    }

    /** Returns {k1, k2} with k = k1 + k2*lambda (mod n), both about half the length of n. */
    public BigInteger[] decomposeScalar(BigInteger k) {
        BigInteger determinant = v1[0].multiply(v2[1]).subtract(v1[1].multiply(v2[0]));
        BigInteger c1 = roundedDivide(v2[1].multiply(k), determinant);
        BigInteger c2 = roundedDivide(v1[1].negate().multiply(k), determinant);
        BigInteger k1 = k.subtract(c1.multiply(v1[0])).subtract(c2.multiply(v2[0]));
        BigInteger k2 = c1.multiply(v1[1]).add(c2.multiply(v2[1])).negate();
        return new BigInteger[] {k1, k2};
    }

    private static BigInteger roundedDivide(BigInteger numerator, BigInteger denominator) {
        if (denominator.signum() < 0) {
            numerator = numerator.negate();
            denominator = denominator.negate();
        }
        // floor((2*numerator + denominator) / (2*denominator)) rounds to the nearest integer.
        BigInteger[] qr = numerator.shiftLeft(1).add(denominator).divideAndRemainder(denominator.shiftLeft(1));
        return qr[1].signum() < 0 ? qr[0].subtract(BigInteger.ONE) : qr[0];
    }
}
