package crypto;

import java.math.BigInteger;

import ec.Curve;
import ec.CurveParams;
import ec.Point;

/**
 * Elliptic-curve domain of curve, generator, order, cofactor and optional seed. Equality checks
 * curve and generator with sameAs and order and cofactor by value, ignoring the seed; hashCode
 * leaves the seed out too.
 */
public class ECDomainParameters implements CurveParams {
    public final Curve curve;
    public final Point generator;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final byte[] seed;

    public ECDomainParameters(Curve curve, Point g, BigInteger order) {
        // Falls back to the default cofactor from CurveParams and no seed.
        this(curve, g, order, CurveParams.DEFAULT_COFACTOR, null);
    }

    public ECDomainParameters(Curve curve, Point generator, BigInteger order, BigInteger cofactor, byte[] seed) {
        this.curve = curve;
        // Stores the normalized form of the generator rather than the point as given, so both
        // equals and hashCode see that form.
        this.generator = generator.normalize();
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof ECDomainParameters) {
            ECDomainParameters that = (ECDomainParameters) obj;
            return this.curve.sameAs(that.curve)
                    && this.generator.sameAs(that.generator)
                    && this.order.equals(that.order)
                    && this.cofactor.equals(that.cofactor);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes parts in order curve, generator, order, cofactor, multiplying the running hash by
        // 37 before each XOR.
        int hash = curve.hashCode();
        hash = hash * 37 ^ generator.hashCode();
        hash = hash * 37 ^ order.hashCode();
        hash = hash * 37 ^ cofactor.hashCode();
        return hash;
    }
}
