package crypto;

import java.math.BigInteger;

public final class ECPrivateKey extends AsymmetricKey {
    public BigInteger privateValue;

    /**
     * @param spec the domain parameters of the key.
     */
    public ECPrivateKey(boolean isPrivate, ECDomainParameters spec) {
        super(isPrivate, spec);
    }
}
