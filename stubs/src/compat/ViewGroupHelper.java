// Replacement for the renamed support-library view helper that asks for new window insets.
package compat;

import android.view.View;

/**
 * Window-insets helpers.
 */
public final class ViewGroupHelper {

    private ViewGroupHelper() {
    }

    /** Asks for window insets to be dispatched to the view again. */
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
