// Replacement for the renamed window-insets listener of the androidx core library.
package I;

import android.view.View;

/**
 * Told of the insets applied to a view; returns the insets left for its children.
 */
public interface r_2 {
    x0_2 n(View view, x0_2 insets);
}
