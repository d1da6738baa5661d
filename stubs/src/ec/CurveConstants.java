// Replacement for a renamed crypto-library interface: constants of elliptic-curve signature checks.
package ec;

import java.math.BigInteger;

/**
 * Constants used when verifying elliptic-curve signatures.
 */
public interface CurveConstants extends CurveParams {
    BigInteger ONE = BigInteger.ONE;

    /**
     * Largest cofactor for which a signature check compares r + k*n candidates against the
     * projective x instead of normalizing the point (chosen here: small cofactors only).
     */
    BigInteger COFACTOR_LIMIT = BigInteger.valueOf(4);
}
