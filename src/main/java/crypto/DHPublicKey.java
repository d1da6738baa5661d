/*
 * Public value checked against its domain parameters when built, then compared by value together
 * with the flag and parameters.
 */
package crypto;

import java.math.BigInteger;

/**
 * Public key component.
 */
public final class DHPublicKey extends KeyParameters {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    public final BigInteger publicValue;

    public DHPublicKey(BigInteger publicValue, DomainParameters parameters) {
        super(false, parameters);
        if (publicValue == null) {
            throw new NullPointerException("y value cannot be null");
        }
        // Accepts only 2 <= y <= prime - 2, so for prime 23 the values 2 through 21 pass; null
        // parameters throw here when the prime is read.
        if (publicValue.compareTo(TWO) < 0
                || publicValue.compareTo(parameters.prime.subtract(TWO)) > 0) {
            throw new IllegalArgumentException("invalid DH public key");
        }
        // With a cofactor set, y raised to it modulo the prime must give 1, or the value is
        // rejected.
        if (parameters.cofactor != null) {
            BigInteger res = publicValue.modPow(parameters.cofactor, parameters.prime);
            if (!ONE.equals(res)) {
                throw new IllegalArgumentException("Y value does not appear to be in correct group");
            }
        }
        this.publicValue = publicValue;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof DHPublicKey)) {
            return false;
        }
        DHPublicKey that = (DHPublicKey) o;
        // Equal only when public values match and the inherited flag and parameters check also
        // passes.
        return that.publicValue.equals(this.publicValue) && super.equals(o);
    }

    @Override
    public final int hashCode() {
        return this.publicValue.hashCode() ^ super.hashCode();
    }
}
