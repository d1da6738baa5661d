/*
 * Range-checks a peer's Diffie-Hellman public value against the key's own prime, throwing a
 * Decoder with description 47 when the value falls outside.
 */
package app.holder;

import java.math.BigInteger;

import crypto.DHPublicKey;

/**
 * Checks of peer key values.
 */
public final class Checker {

    /** Rejects a Diffie-Hellman public value outside 2 .. p-2. */
    public static void validateKey(DHPublicKey key) throws Decoder {
        BigInteger y = key.publicValue;
        BigInteger two = BigInteger.valueOf(2);
        // Example with prime 23: values 2 to 21 pass, while 0, 1, 22 and 23 are rejected.
        if (y.compareTo(two) < 0 || y.compareTo(key.parameters.prime.subtract(two)) > 0) {
            throw new Decoder((short) 47, null);
        }
    }
}
