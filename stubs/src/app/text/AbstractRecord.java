// Replacement for a renamed library base class; the tree uses it only as a supertype.
package app.text;

/**
 * Abstract supertype of BaseRecord.
 */
public abstract class AbstractRecord {
}
