// Replacement for a renamed support-library type: one menu shown by a cascading popup.
package menu;

/**
 * A menu that a cascading popup shows.
 */
public final class PopupInfo {
    /**
     * Only the menu is kept. AppCompat's cascading menu info also holds its popup window and
     * position.
     */
    public final MenuModel menu;

    public PopupInfo(MenuModel menu) {
        this.menu = menu;
    }
}
