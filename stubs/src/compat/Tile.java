// Replacement for the renamed support-library window-insets implementation, backed by the
// framework's WindowInsets (API 30 and later).
package compat;

import android.graphics.Insets;
import android.view.WindowInsets;

import graphics.Bounds;

/**
 * Answers inset queries for a window.
 */
public class Tile {
    public final WindowInsets insets;

    public Tile(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * The insets of the types in typeMask (1 status bars, 2 navigation bars, 4 caption bar,
     * 8 keyboard, 16 system gestures, 32 mandatory system gestures, ...), combined.
     */
    public Bounds getInsets(int typeMask) {
        Insets value = insets.getInsets(typeMask);
        return new Bounds(value.left, value.top, value.right, value.bottom);
    }
}
