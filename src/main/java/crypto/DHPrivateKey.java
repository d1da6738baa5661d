/*
 * Private value tied to DH domain parameters, compared by value together with them.
 */
package crypto;

import java.math.BigInteger;

/**
 * Private key component.
 */
public final class DHPrivateKey extends KeyParameters {
    public BigInteger privateValue;

    public DHPrivateKey(boolean flag, DomainParameters parameters) {
        super(flag, parameters);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof DHPrivateKey)) {
            return false;
        }
        DHPrivateKey that = (DHPrivateKey) o;
        // Matches only when the private values agree and the inherited flag and parameters check
        // passes; a null privateValue on the other key throws.
        return that.privateValue.equals(this.privateValue) && super.equals(o);
    }

    @Override
    public final int hashCode() {
        return this.privateValue.hashCode() ^ super.hashCode();
    }
}
