// Replacement for a renamed crypto-library type: constants shared by elliptic-curve domain parameters.
package ec;

import java.math.BigInteger;

/**
 * Constants for elliptic-curve domain parameters.
 */
public interface CurveParams {
    /** Cofactor used when a curve's parameters give none. */
    BigInteger DEFAULT_COFACTOR = BigInteger.ONE;
}
