// Replacement for a renamed support-library task: run a moment after the pointer rests on a menu
// item; closes the submenu opened after the item's menu and opens the item's own submenu.
package menu;

import app.profileinstaller.Wrapper;

/**
 * Closes the next menu, then performs the hovered item when it opens a submenu.
 */
public final class HoverTask implements Runnable {
    public final Wrapper popup;
    public final PopupInfo next;
    public final MenuEntry item;
    public final MenuModel owner;

    public HoverTask(Wrapper popup, PopupInfo next, MenuEntry item, MenuModel owner) {
        this.popup = popup;
        this.next = next;
        this.item = item;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close();
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            // Flags are 0 here; the library performs the item with its keep-open-on-submenu flag.
            owner.performIdentifierAction(item.getItemId(), 0);
        }
    }
}
