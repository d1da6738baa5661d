// Replacement for a renamed crypto-library type: an element of a prime field, together with the
// width-w NAF helpers that the signature check calls as statics of the same class.
package ec;

import java.math.BigInteger;

import app.profileinstaller.Wrapper;

/**
 * An integer modulo a prime, and the windowed-NAF point multiplication helpers.
 */
public final class IntTable {
    /** Name under which a point's wNAF table is kept by its curve. */
    public static final String WNAF = "bc_wnaf";

    public final BigInteger value;
    public final BigInteger prime;

    public IntTable(BigInteger value, BigInteger prime) {
        // Values outside 0 to prime-1 are reduced modulo prime here; the crypto library's
        // prime-field element throws IllegalArgumentException for them instead.
        this.value = value.mod(prime);
        this.prime = prime;
    }

    public IntTable add(IntTable other) {
        return new IntTable(value.add(other.value), prime);
    }

    public IntTable subtract(IntTable other) {
        return new IntTable(value.subtract(other.value), prime);
    }

    public IntTable multiply(IntTable other) {
        return new IntTable(value.multiply(other.value), prime);
    }

    public IntTable square() {
        return multiply(this);
    }

    public IntTable negate() {
        return new IntTable(value.negate(), prime);
    }

    /** The multiplicative inverse; the value must not be zero. */
    public IntTable invert() {
        return new IntTable(value.modInverse(prime), prime);
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    public boolean isOne() {
        return value.equals(BigInteger.ONE);
    }

    public BigInteger toBigInteger() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IntTable && value.equals(((IntTable) obj).value) && prime.equals(((IntTable) obj).prime);
    }

    @Override
    public int hashCode() {
        return value.hashCode() ^ prime.hashCode();
    }

    /** Window width for a scalar of the given bit length: wider windows for longer scalars. */
    public static int windowSize(int bits) {
        return bits <= 13 ? 2 : bits <= 41 ? 3 : bits <= 121 ? 4 : bits <= 337 ? 5 : bits <= 897 ? 6 : bits <= 2305 ? 7 : 8;
    }

    /**
     * The width-w NAF of k, least significant digit first: every nonzero digit is odd and below
     * 2^(w-1) in magnitude.
     */
    public static byte[] windowNaf(int width, BigInteger k) {
        // No check on width is made here; the crypto library's windowed-NAF generator throws
        // IllegalArgumentException unless width is 2 to 8, the range in which every digit fits a
        // byte.
        byte[] digits = new byte[k.bitLength() + 1];
        int modulus = 1 << width;
        int length = 0;
        while (k.signum() > 0) {
            int digit = 0;
            if (k.testBit(0)) {
                digit = k.mod(BigInteger.valueOf(modulus)).intValue();
                if (digit >= modulus / 2) {
                    digit -= modulus;
                }
                k = k.subtract(BigInteger.valueOf(digit));
            }
            digits[length++] = (byte) digit;
            k = k.shiftRight(1);
        }
        byte[] result = new byte[length];
        System.arraycopy(digits, 0, result, 0, length);
        return result;
    }

    /**
     * The table of P, 3P, 5P ... up to 2^(w-1) - 1 times P and their negations, kept by the
     * point's curve under WNAF so later calls reuse it.
     */
    public static WnafTable precompute(CurvePoint point, int width) {
        Curve curve = point.curve;
        WnafTable table = asWnafTable(curve.preCompInfo(point, WNAF));
        int size = 1 << (width - 2);
        if (table != null && table.points.length >= size) {
            return table;
        }
        CurvePoint[] points = new CurvePoint[size];
        CurvePoint[] negated = new CurvePoint[size];
        points[0] = point;
        CurvePoint twice = point.twice();
        for (int i = 1; i < size; i++) {
            points[i] = points[i - 1].add(twice);
        }
        for (int i = 0; i < size; i++) {
            negated[i] = points[i].negate();
        }
        table = new WnafTable(width, points, negated);
        curve.setPreCompInfo(point, WNAF, table);
        return table;
    }

    /**
     * Builds the table of point and, from it, the table of the point's image under the
     * endomorphism map (its target holds beta, the factor applied to x); returns the image.
     */
    public static CurvePoint precomputeWithMap(CurvePoint point, int width, Wrapper pointMap) {
        IntTable beta = (IntTable) pointMap.target;
        WnafTable table = precompute(point, width);
        CurvePoint mapped = mapPoint(point, beta);
        CurvePoint[] points = new CurvePoint[table.points.length];
        CurvePoint[] negated = new CurvePoint[table.points.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = mapPoint(table.points[i], beta);
            negated[i] = points[i].negate();
        }
        mapped.curve.setPreCompInfo(mapped, WNAF, new WnafTable(width, points, negated));
        return mapped;
    }

    private static CurvePoint mapPoint(CurvePoint point, IntTable beta) {
        if (point.isInfinity()) {
            return point;
        }
        return new CurvePoint(point.curve, point.xCoord.multiply(beta), point.yCoord);
    }

    /** Returns the stored precomputation when it is a wNAF table, else null. */
    public static WnafTable asWnafTable(Object info) {
        return info instanceof WnafTable ? (WnafTable) info : null;
    }

    /**
     * Computes k1*P + k2*Q from both points' tables and the two wNAF expansions, walking the
     * digits from the top with one doubling per column.
     */
    public static CurvePoint shamirsTrick(CurvePoint[] pre1, CurvePoint[] preNeg1, byte[] wnaf1, CurvePoint[] pre2,
            CurvePoint[] preNeg2, byte[] wnaf2) {
        int length = Math.max(wnaf1.length, wnaf2.length);
        CurvePoint result = pre1[0].curve.infinity();
        for (int i = length - 1; i >= 0; i--) {
            result = result.twice();
            int digit1 = i < wnaf1.length ? wnaf1[i] : 0;
            int digit2 = i < wnaf2.length ? wnaf2[i] : 0;
            if (digit1 != 0) {
                result = result.add(digit1 > 0 ? pre1[digit1 >>> 1] : preNeg1[(-digit1) >>> 1]);
            }
            if (digit2 != 0) {
                result = result.add(digit2 > 0 ? pre2[digit2 >>> 1] : preNeg2[(-digit2) >>> 1]);
            }
        }
        return result;
    }

    /** Throws when a computed point is not on its curve. */
    public static CurvePoint checkResult(CurvePoint point) {
        if (!point.isOnCurve()) {
            throw new IllegalStateException("Invalid result");
        }
        return point;
    }
}
