// Replacement for the androidx appcompat action-menu view: only the callbacks its menu hands on
// (the real class's members are renamed in the callers).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A row of action buttons for a menu.
 */
public class ActionMenuView extends LinearLayout {
    /** Told of item choices and mode changes of the menu, or null. */
    public i.k_2 h0;
    /** Told when an item is clicked, or null. */
    public Object m0;

    public ActionMenuView(Context context) {
        super(context);
    }
}
