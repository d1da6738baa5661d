// Replacement for the renamed menu-builder callback of the androidx appcompat library.
package i;

import android.view.MenuItem;

/**
 * Told when an item of a menu is chosen or the menu changes its display mode.
 */
public interface k_2 {
    /** An item was chosen; returns whether it was handled. */
    boolean g(m_2 menu, MenuItem item);

    /** The menu changed between its expanded and action-bar modes. */
    void l(m_2 menu);
}
