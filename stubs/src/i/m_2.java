// Replacement for the renamed menu-builder class of the androidx appcompat library: its type, its
// root and its closing.
package i;

/**
 * A menu being built or shown by an appcompat widget.
 */
public class m_2 {
    /** Told when this menu closes, or null. */
    public y_2 callback;

    /** Returns the menu at the root of this one's tree; a menu that is no submenu is its own root. */
    public m_2 k() {
        return this;
    }

    /** Closes this menu: the callback is told, with allMenusAreClosing passed on. */
    public void c(boolean allMenusAreClosing) {
        // Tells only this one callback and has no guard against re-entry, unlike appcompat's
        // MenuBuilder, which ignores a close started during closing.
        if (callback != null) {
            callback.a(this, allMenusAreClosing);
        }
    }
}
