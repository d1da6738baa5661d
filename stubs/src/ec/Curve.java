// Replacement for a renamed crypto-library type: a short Weierstrass curve over a prime field.
package ec;

import java.math.BigInteger;

/**
 * The curve y^2 = x^3 + a*x + b over the integers modulo a prime.
 */
public class Curve {
    public final BigInteger prime;
    public final BigInteger a;
    public final BigInteger b;

    public Curve(BigInteger prime, BigInteger a, BigInteger b) {
        this.prime = prime;
        this.a = a.mod(prime);
        this.b = b.mod(prime);
    }

    /** Returns whether both curves have the same field and coefficients. */
    public boolean sameAs(Curve other) {
        return this == other || other != null && prime.equals(other.prime) && a.equals(other.a) && b.equals(other.b);
    }

    @Override
    public int hashCode() {
        return prime.hashCode() ^ Integer.rotateLeft(a.hashCode(), 8) ^ Integer.rotateLeft(b.hashCode(), 16);
    }
}
