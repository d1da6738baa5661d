// Replacement for a renamed support-library type: an item of a support-built menu.
package menu;

import android.view.MenuItem;

/**
 * An item of a support-built menu.
 */
public interface MenuEntry extends MenuItem {
}
