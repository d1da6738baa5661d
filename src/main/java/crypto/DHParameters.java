/*
 * Flagged key holding a prime and a generator, both null until assigned.
 */
package crypto;

import java.math.BigInteger;

public class DHParameters extends FlaggedKey {
    public static final BigInteger ONE = BigInteger.valueOf(1);

    public BigInteger prime;
    public BigInteger generator;

    public DHParameters(boolean isPrivate) {
        super(isPrivate);
    }
}
