// Replacement for a renamed support-library type. The program only casts a stored value to it
// (Wrapper.getDelegate) and calls nothing on it.
package host;

/**
 * A delegate held by a wrapper.
 */
public interface Delegate {
}
