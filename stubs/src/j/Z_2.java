// Replacement for a renamed androidx appcompat widget interface; nothing is called through it.
package j;

/**
 * Marks its implementors for appcompat widgets.
 */
public interface Z_2 {
}
