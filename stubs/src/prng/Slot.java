// Replacement for a renamed crypto-library type: a source of random bytes.
package prng;

/**
 * Fills arrays with random bytes.
 */
public abstract class Slot {

    /** Fills bytes with random data. */
    public abstract void fill(byte[] bytes);
}
