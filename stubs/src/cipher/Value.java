// Replacement for a renamed crypto-library type: the marker interface of key and parameter holders.
package cipher;

/**
 * Marks a value that can be handed to a cipher, a signer or a key agreement as its parameters.
 */
public interface Value {
}
