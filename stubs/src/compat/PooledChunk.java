// Replacement for the renamed support-library window-insets listener interface.
package compat;

import android.view.View;

/**
 * Receives the window insets a view is given and returns the insets left for its children.
 */
public interface PooledChunk {
    Visibility onApplyWindowInsets(View view, Visibility insets);
}
