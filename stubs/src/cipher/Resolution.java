// Replacement for a renamed crypto-library type: the outcome a key registry gives for a key.
package cipher;

/**
 * What a registry resolves a key to in a given context.
 */
public interface Resolution {
}
