/*
 * Mutable pair of big integers, compared and hashed by value.
 */
package crypto;

import java.math.BigInteger;

import cipher.Value;

public final class BigPair implements Value {

    public BigInteger second;
    public BigInteger first;

    @Override
    public final boolean equals(Object o) {
        // Both fields must be set before comparing or hashing, or a NullPointerException follows.
        if ((o instanceof BigPair)) {
            BigPair that = (BigPair) o;

            return that.first.equals(this.first) &&
                    that.second.equals(this.second);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // XOR makes swapped pairs hash alike, though equals still tells them apart.
        return first.hashCode() ^ second.hashCode();
    }
}
