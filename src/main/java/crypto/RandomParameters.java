package crypto;

import java.security.SecureRandom;

import cipher.Value;

/**
 * Pairs a random source with another value; both start null.
 */
public final class RandomParameters implements Value {
    public SecureRandom random;

    public Value wrapped;
}
