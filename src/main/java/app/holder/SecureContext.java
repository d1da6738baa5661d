/*
 * Marker interface: adds no members to IntTable and is implemented by TlsContext.
 */
package app.holder;

public interface SecureContext extends IntTable {
}
