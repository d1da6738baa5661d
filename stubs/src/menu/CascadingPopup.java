// Replacement for a renamed support-library type: a popup that shows a menu and its submenus side
// by side.
package menu;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The menus a cascading popup shows, oldest first, and the handler its hover tasks run on.
 */
public final class CascadingPopup {
    public final Handler handler;
    public final ArrayList<PopupInfo> showingMenus = new ArrayList<>();

    public CascadingPopup(Handler handler) {
        this.handler = handler;
    }
}
