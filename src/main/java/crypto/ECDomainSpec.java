/*
 * Subclass with the same five-argument constructor and no further members or behavior.
 */
package crypto;

import java.math.BigInteger;

import ec.Curve;
import ec.Point;

public final class ECDomainSpec extends ECDomainParameters {

    public ECDomainSpec(Curve curve, Point g, BigInteger order, BigInteger cofactor, byte[] seed) {
        super(curve, g, order, cofactor, seed);
    }
}
