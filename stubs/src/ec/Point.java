// Replacement for a renamed crypto-library type: a point on a prime-field curve, kept in affine form.
package ec;

import java.math.BigInteger;

/**
 * A point in affine coordinates; null coordinates stand for the point at infinity.
 */
public class Point {
    public final Curve curve;
    public final BigInteger x;
    public final BigInteger y;

    public Point(Curve curve, BigInteger x, BigInteger y) {
        this.curve = curve;
        this.x = x;
        this.y = y;
    }

    public boolean isInfinity() {
        return x == null || y == null;
    }

    /** Returns this point, whose coordinates are already affine. */
    public Point normalize() {
        return this;
    }

    /** Checks the curve equation with both coordinates reduced into the field. */
    public boolean isOnCurve() {
        if (isInfinity()) {
            return true;
        }
        BigInteger p = curve.prime;
        if (x.signum() < 0 || x.compareTo(p) >= 0 || y.signum() < 0 || y.compareTo(p) >= 0) {
            return false;
        }
        BigInteger lhs = y.multiply(y).mod(p);
        BigInteger rhs = x.multiply(x).add(curve.a).multiply(x).add(curve.b).mod(p);
        return lhs.equals(rhs);
    }

    /** Returns whether both points lie on the same curve at the same place. */
    public boolean sameAs(Point other) {
        if (other == null || !curve.sameAs(other.curve)) {
            return false;
        }
        if (isInfinity() || other.isInfinity()) {
            return isInfinity() && other.isInfinity();
        }
        return x.equals(other.x) && y.equals(other.y);
    }

    @Override
    public int hashCode() {
        return isInfinity() ? ~curve.hashCode() : curve.hashCode() ^ x.hashCode() * 17 ^ y.hashCode() * 257;
    }
}
