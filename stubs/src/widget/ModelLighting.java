// Replacement for a renamed support-library interface: told when the pointer hovers over or
// leaves an item of a cascading menu.
package widget;

import android.view.MenuItem;

import menu.MenuEntry;
import menu.MenuModel;

/**
 * Schedules and cancels the dismissal of submenus on hover.
 */
public interface ModelLighting {
    void scheduleDismiss(MenuModel owner, MenuEntry item);

    void cancelPending(MenuModel owner, MenuItem item);
}
