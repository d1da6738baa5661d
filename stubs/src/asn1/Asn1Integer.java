// Replacement for a renamed crypto-library type: a parsed DER integer.
package asn1;

import java.math.BigInteger;

/**
 * A DER integer.
 */
public final class Asn1Integer {
    public final BigInteger value;

    public Asn1Integer(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }
}
