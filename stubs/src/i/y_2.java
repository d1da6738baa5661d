// Replacement for the renamed menu-presenter callback of the androidx appcompat library.
package i;

/**
 * Told when a menu closes or a submenu opens.
 */
public interface y_2 {
    /** The menu closed; allMenusAreClosing is set when its whole tree closes. */
    void a(m_2 menu, boolean allMenusAreClosing);

    /** A submenu is opening; returns whether the callback handled it. */
    boolean m(m_2 menu);
}
