// Replacement for a renamed crypto-library type: the context a key registry resolves keys in.
package holder;

/**
 * The setting in which a registry resolves a key.
 */
public interface Context {
}
