// Replacement for the renamed support-library window-insets class, backed by the framework's
// WindowInsets.
package compat;

import android.view.WindowInsets;

/**
 * The insets of a window; impl answers inset queries by type.
 */
public class Visibility {
    public final Tile impl;

    public Visibility(WindowInsets insets) {
        this.impl = new Tile(insets);
    }

    /** The bottom system-window inset in pixels. */
    public int getSystemWindowInsetBottom() {
        return impl.insets.getSystemWindowInsetBottom();
    }
}
