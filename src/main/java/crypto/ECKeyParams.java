/*
 * Flagged key holding a private value and an optional pair, compared and hashed on both but not on
 * the flag.
 */
package crypto;

import java.math.BigInteger;

public final class ECKeyParams extends FlaggedKey {

    public BigPair pair;
    public BigInteger privateValue;

    public ECKeyParams(boolean isPrivate) {
        super(isPrivate);
    }

    /**
     * Two null pairs count as equal; a null pair against a set one does not, in either order.
     */
    public final boolean samePair(Object obj) {
        if (obj instanceof ECKeyParams) {
            ECKeyParams that = (ECKeyParams) obj;
            if (this.pair == null) {
                return that.pair == null;
            }
            return this.pair.equals(that.pair);
        }
        return false;
    }

    public final int pairHash() {
        // Gives 0 for a missing pair so hashCode works without one.
        return pair != null ? pair.hashCode() : 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof ECKeyParams)) {
            ECKeyParams that = (ECKeyParams) obj;
            // The other key's privateValue must be set, or this throws a NullPointerException.
            return that.privateValue.equals(this.privateValue) && samePair(obj);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return privateValue.hashCode() ^ pairHash();
    }
}
