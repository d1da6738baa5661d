// Replacement for the renamed support-library menu item interface: a framework menu item that
// the support code builds.
package support;

import android.view.MenuItem;

/**
 * A menu item built by the support library.
 */
public interface MenuItemSupport extends MenuItem {
}
