// Replacement for a renamed support-library type: a menu built by the support code (the same
// thing as SupportMenu, under the name the cascading-popup code uses).
package menu;

/**
 * A menu built by the support library.
 */
public interface MenuModel extends SupportMenu {
}
