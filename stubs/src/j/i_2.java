// Replacement for the renamed action-menu presenter of the androidx appcompat library: only the
// fields its callbacks read.
package j;

/**
 * Shows a menu's items as action buttons.
 */
public class i_2 {
    /** The menu presented. */
    public i.m_2 M;
    /** Told when the menu closes or a submenu opens, or null. */
    public i.y_2 O;
}
