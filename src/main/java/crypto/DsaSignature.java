/*
 * Three mutable big integers compared by value; all must be set on both objects before equals or
 * hashCode runs.
 */
package crypto;

import java.math.BigInteger;

import cipher.Value;

public final class DsaSignature implements Value {

    public BigInteger valueA;
    public BigInteger valueB;
    public BigInteger valueC;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DsaSignature)) {
            return false;
        }
        DsaSignature that = (DsaSignature) o;
        return that.valueC.equals(this.valueC)
                && that.valueB.equals(this.valueB)
                && that.valueA.equals(this.valueA);
    }

    @Override
    public int hashCode() {
        // XOR of the three hashes, so reordered values hash alike while equals still compares each
        // field with its own.
        return this.valueC.hashCode() ^ this.valueB.hashCode() ^ this.valueA.hashCode();
    }
}
