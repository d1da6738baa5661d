// Replacement for a renamed crypto-library type: a point on a prime-field curve, kept in affine
// form, under the name the key classes use; the arithmetic is CurvePoint's.
package ec;

import java.math.BigInteger;

/**
 * A point in affine coordinates; null coordinates stand for the point at infinity.
 */
public class Point extends CurvePoint {
    public final BigInteger x;
    public final BigInteger y;

    public Point(Curve curve, BigInteger x, BigInteger y) {
        super(curve, x == null ? null : new IntTable(x, curve.prime), y == null ? null : new IntTable(y, curve.prime));
        this.x = x;
        this.y = y;
    }

    /** Returns this point, whose coordinates are already affine. */
    @Override
    public Point normalize() {
        return this;
    }

    /** Checks the curve equation with both coordinates reduced into the field. */
    @Override
    public boolean isOnCurve() {
        if (isInfinity()) {
            return true;
        }
        BigInteger p = curve.prime;
        if (x.signum() < 0 || x.compareTo(p) >= 0 || y.signum() < 0 || y.compareTo(p) >= 0) {
            return false;
        }
        return super.isOnCurve();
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
