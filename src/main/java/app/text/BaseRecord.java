/*
 * Abstract record type that adds no members to AbstractRecord.
 */
package app.text;

public abstract class BaseRecord extends AbstractRecord {
}
