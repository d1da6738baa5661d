// Replacement for the renamed support-library menu interface: a framework menu the support code builds.
package menu;

import android.view.Menu;

/**
 * A menu built by the support library.
 */
public interface SupportMenu extends Menu {
}
