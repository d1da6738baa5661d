/*
 * Works out from each global layout whether the soft keyboard is open. It compares the root view's
 * height with the window's visible frame. The callback hears only changes: the first layout always
 * reports, and later layouts report only when the state flips. A null callback stops all reports.
 */
package keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

import g1.l_2;

/**
 * Watches a root view's layouts and tells its callback whether the soft keyboard is open, each
 * time that changes.
 */
public final class Slot implements ViewTreeObserver.OnGlobalLayoutListener {
    /** The attached slots, by their callback. */
    public static final HashMap registry = new HashMap();

    /** Least height, in dp, of the window part hidden below the visible frame for an open keyboard. */
    public static final int MIN_KEYBOARD_DP = 100;

    public View rootView;
    /** Null once detached. */
    public l_2 callback;
    public float density;
    /** Last state told to the callback; null before the first layout. */
    public Boolean state;

    @Override
    public final void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        // The pixels the window loses below its visible frame.
        int hidden = rootView.getRootView().getHeight() - frame.height();
        // The dp threshold becomes pixels. For example, a density of 2.0 means more than 200
        // hidden pixels counts as open.
        Boolean open = hidden > Math.round(MIN_KEYBOARD_DP * density);
        // Read once, so a detach during this layout can't clear it between the check and the call.
        l_2 callback = this.callback;
        // A null state never equals open, so the first layout always reports.
        if (callback != null && !open.equals(state)) {
            state = open;
            callback.b(open);
        }
    }
}
