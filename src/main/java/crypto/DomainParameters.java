/*
 * Prime, order, cofactor and two bit sizes, checked against each other when built and compared on
 * prime, order and cofactor only.
 */
package crypto;

import java.math.BigInteger;

import cipher.Value;

public final class DomainParameters implements Value {
    public final BigInteger order;
    public final BigInteger prime;
    public final BigInteger cofactor;
    public final int minBits;
    public final int lBits;

    public DomainParameters(BigInteger prime, BigInteger order, BigInteger cofactor, int lBits) {
        // minBits becomes 160 when lBits is 0 or at least 160, else lBits itself: lBits 1024 gives
        // 160, lBits 128 gives 128.
        this(prime, order, cofactor, (lBits == 0 || lBits >= 160) ? 160 : lBits, lBits);
    }

    public DomainParameters(BigInteger prime, BigInteger order, BigInteger cofactor, int minBits, int lBits) {
        // An lBits of 0 skips the first two checks; otherwise it may not exceed the prime's bit
        // length or fall below minBits.
        if (lBits != 0 && lBits > prime.bitLength()) {
            throw new IllegalArgumentException("when l value specified, it must satisfy 2^(l-1) <= p");
        }
        if (lBits != 0 && lBits < minBits) {
            throw new IllegalArgumentException("when l value specified, it may not be less than m value");
        }
        // Through the shorter constructor with lBits 0, minBits is 160, so a 128-bit prime is
        // still rejected here.
        if (minBits > prime.bitLength()) {
            throw new IllegalArgumentException("unsafe p value so small specific l required");
        }
        this.order = order;
        this.prime = prime;
        this.cofactor = cofactor;
        this.minBits = minBits;
        this.lBits = lBits;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof DomainParameters)) {
            return false;
        }
        DomainParameters that = (DomainParameters) o;

        // Two null cofactors count as equal; one null against a set one does not. minBits and
        // lBits play no part.
        if (this.cofactor != null) {
            if (!this.cofactor.equals(that.cofactor)) return false;
        } else if (that.cofactor != null) {
            return false;
        }
        return that.prime.equals(this.prime) &&
                that.order.equals(this.order);
    }

    @Override
    public final int hashCode() {
        int result = this.prime.hashCode() ^ this.order.hashCode();
        // The cofactor joins the hash only when set, matching how equals treats it.
        if (this.cofactor != null) result ^= this.cofactor.hashCode();
        return result;
    }
}
