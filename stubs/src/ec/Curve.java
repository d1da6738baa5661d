// Replacement for a renamed crypto-library type: a short Weierstrass curve over a prime field.
package ec;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import glv.GlvEndomorphism;

/**
 * The curve y^2 = x^3 + a*x + b over the integers modulo a prime.
 */
public class Curve {
    /** Points are kept in affine coordinates. */
    public static final int COORD_AFFINE = 0;

    public final BigInteger prime;
    public final BigInteger a;
    public final BigInteger b;
    /** The group order and cofactor when known, else null. */
    public BigInteger order;
    public BigInteger cofactor;
    public int coordinateSystem = COORD_AFFINE;
    /** Set for curves with an efficient endomorphism, else null. */
    public GlvEndomorphism endomorphism;
    private CurvePoint infinityPoint;
    /**
     * Precomputations are kept in this identity map, keyed by point object and held for the
     * curve's life; the crypto library keeps each point's table on the point itself.
     */
    private final Map<CurvePoint, Map<String, Object>> preComp = new IdentityHashMap<>();

    public Curve(BigInteger prime, BigInteger a, BigInteger b) {
        this.prime = prime;
        this.a = a.mod(prime);
        this.b = b.mod(prime);
    }

    public Curve(BigInteger prime, BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor) {
        this(prime, a, b);
        this.order = order;
        this.cofactor = cofactor;
    }

    /** Returns whether both curves have the same field and coefficients. */
    public boolean sameAs(Curve other) {
        return this == other || other != null && prime.equals(other.prime) && a.equals(other.a) && b.equals(other.b);
    }

    public boolean isValidFieldElement(BigInteger x) {
        return x != null && x.signum() >= 0 && x.compareTo(prime) < 0;
    }

    public IntTable fromBigInteger(BigInteger x) {
        return new IntTable(x, prime);
    }

    /** The point at infinity of this curve, one object per curve. */
    public synchronized CurvePoint infinity() {
        if (infinityPoint == null) {
            infinityPoint = new CurvePoint(this, null, null);
        }
        return infinityPoint;
    }

    /** The same point as a point of this curve. */
    public CurvePoint importPoint(CurvePoint point) {
        if (point.curve == this) {
            return point;
        }
        if (point.isInfinity()) {
            return infinity();
        }
        CurvePoint normalized = point.normalize();
        return new CurvePoint(this, fromBigInteger(normalized.xCoord.toBigInteger()),
                fromBigInteger(normalized.yCoord.toBigInteger()));
    }

    /** The precomputation stored for point under name, or null. */
    public synchronized Object preCompInfo(CurvePoint point, String name) {
        Map<String, Object> table = preComp.get(point);
        return table == null ? null : table.get(name);
    }

    public synchronized void setPreCompInfo(CurvePoint point, String name, Object info) {
        preComp.computeIfAbsent(point, p -> new HashMap<>()).put(name, info);
    }

    @Override
    public int hashCode() {
        return prime.hashCode() ^ Integer.rotateLeft(a.hashCode(), 8) ^ Integer.rotateLeft(b.hashCode(), 16);
    }
}
