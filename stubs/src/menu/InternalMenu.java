// Replacement for the renamed support-library menu interface, under the name DataHolder uses;
// the same thing as SupportMenu.
package menu;

/**
 * A menu built by the support library.
 */
public interface InternalMenu extends SupportMenu {
}
