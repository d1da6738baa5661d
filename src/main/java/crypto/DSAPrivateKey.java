package crypto;

import java.math.BigInteger;

/**
 * DSA private key component.
 */
public final class DSAPrivateKey extends AsymmetricKey {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);
    public BigInteger privateValue;

    /**
     * No domain parameters are stored. privateValue is assigned after construction.
     */
    public DSAPrivateKey(boolean flag) {
        super(flag);
    }
}
