package crypto;

import ec.Point;

public final class ECPublicKey extends AsymmetricKey {
    public final Point publicPoint;

    /**
     * Normalizes the point and checks that it is finite and on the curve.
     *
     * @param point a point on the curve
     * @param spec  the domain parameters of the key.
     */
    public ECPublicKey(Point point, ECDomainParameters spec) {
        super(false, spec);
        if (point == null) throw new IllegalArgumentException("point has null value");
        // Infinity is rejected before normalizing. The on-curve check runs on the normalized
        // point, and that point is what is stored.
        if (point.isInfinity()) throw new IllegalArgumentException("point at infinity");
        point = point.normalize();
        if (!point.isOnCurve()) throw new IllegalArgumentException("point not on curve");
        this.publicPoint = point;
    }
}
