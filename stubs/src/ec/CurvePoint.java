// Replacement for a renamed crypto-library type: a point on a prime-field curve in affine
// coordinates, with the group operations. ec.Point is the same thing under the name the key
// classes use, and extends this class.
package ec;

import java.math.BigInteger;

/**
 * A point in affine coordinates; null coordinates stand for the point at infinity.
 */
public class CurvePoint {
    public final Curve curve;
    public final IntTable xCoord;
    public final IntTable yCoord;

    public CurvePoint(Curve curve, IntTable xCoord, IntTable yCoord) {
        this.curve = curve;
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    public boolean isInfinity() {
        return xCoord == null || yCoord == null;
    }

    /** The projective z of this point, which is one in affine coordinates. */
    public IntTable zCoord() {
        return curve.fromBigInteger(BigInteger.ONE);
    }

    /** Returns this point, whose coordinates are already affine. */
    public CurvePoint normalize() {
        return this;
    }

    /** Throws when the point is not in affine form. */
    public void checkNormalized() {
        if (!isInfinity() && !zCoord().isOne()) {
            throw new IllegalStateException("point not in normal form");
        }
    }

    /** Checks the curve equation y^2 = x^3 + a*x + b. */
    public boolean isOnCurve() {
        if (isInfinity()) {
            return true;
        }
        IntTable a = curve.fromBigInteger(curve.a);
        IntTable b = curve.fromBigInteger(curve.b);
        IntTable rhs = xCoord.square().add(a).multiply(xCoord).add(b);
        return yCoord.square().equals(rhs);
    }

    public CurvePoint negate() {
        return isInfinity() ? this : new CurvePoint(curve, xCoord, yCoord.negate());
    }

    public CurvePoint add(CurvePoint other) {
        if (isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return this;
        }
        if (xCoord.equals(other.xCoord)) {
            // Equal x: the same point doubles, a point and its negation cancel.
            return yCoord.equals(other.yCoord) ? twice() : curve.infinity();
        }
        IntTable slope = other.yCoord.subtract(yCoord).multiply(other.xCoord.subtract(xCoord).invert());
        IntTable x3 = slope.square().subtract(xCoord).subtract(other.xCoord);
        IntTable y3 = slope.multiply(xCoord.subtract(x3)).subtract(yCoord);
        return new CurvePoint(curve, x3, y3);
    }

    public CurvePoint twice() {
        if (isInfinity() || yCoord.isZero()) {
            return curve.infinity();
        }
        IntTable three = curve.fromBigInteger(BigInteger.valueOf(3));
        IntTable slope = three.multiply(xCoord.square()).add(curve.fromBigInteger(curve.a))
                .multiply(yCoord.add(yCoord).invert());
        IntTable x3 = slope.square().subtract(xCoord.add(xCoord));
        IntTable y3 = slope.multiply(xCoord.subtract(x3)).subtract(yCoord);
        return new CurvePoint(curve, x3, y3);
    }

    /** 2*this + other. */
    public CurvePoint twicePlus(CurvePoint other) {
        return twice().add(other);
    }

    /** this doubled e times. */
    public CurvePoint timesPow2(int e) {
        // A negative e leaves the point unchanged here, while the crypto library's timesPow2
        // throws IllegalArgumentException for it.
        CurvePoint result = this;
        while (e-- > 0) {
            result = result.twice();
        }
        return result;
    }

    /** k*this by double-and-add from the top bit; a negative k multiplies the negation. */
    public CurvePoint multiply(BigInteger k) {
        if (k.signum() < 0) {
            return negate().multiply(k.negate());
        }
        // This is plain double-and-add with no check of the result; the crypto library's multiply
        // goes through the curve's multiplier, which also checks that the result lies on the
        // curve.
        CurvePoint result = curve.infinity();
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = result.twice();
            if (k.testBit(i)) {
                result = result.add(this);
            }
        }
        return result;
    }
}
