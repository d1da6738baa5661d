// Replacement for a renamed support-library type: the action-mode state of an activity's
// compatibility delegate.
package support;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import actionmode.SupportActionMode;
import compat.ViewPropertyAnimatorCompat;

/**
 * The window, its content root and the views and animation of the current action mode.
 */
public class DelegateImpl {
    public Window window;
    public ViewGroup subDecor;
    public SupportActionMode actionMode;
    public View actionModeView;
    public PopupWindow actionModePopup;
    public Runnable showActionModePopup;
    public ViewPropertyAnimatorCompat fadeAnim;
    /** Whether an action mode is on screen; back presses end it while true. */
    public boolean actionModeShowing;

    /** Recomputes whether an action mode is on screen. */
    public void updateActionModeState() {
        actionModeShowing = actionMode != null && actionModeView != null
                && actionModeView.getVisibility() == View.VISIBLE;
    }
}
