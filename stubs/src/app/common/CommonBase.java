// Replacement for a renamed library base class; the tree uses it only as a supertype.
package app.common;

/**
 * Abstract supertype of ContentBase.
 */
public abstract class CommonBase {
}
