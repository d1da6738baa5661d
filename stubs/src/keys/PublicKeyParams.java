// Replacement for a renamed crypto-library type: an RSA public key.
package keys;

import java.math.BigInteger;

import crypto.FlaggedKey;

/**
 * The modulus and public exponent of an RSA key.
 */
public final class PublicKeyParams extends FlaggedKey {
    public final BigInteger modulus;
    public final BigInteger exponent;

    public PublicKeyParams(BigInteger modulus, BigInteger exponent) {
        super(false);
        this.modulus = modulus;
        this.exponent = exponent;
    }
}
