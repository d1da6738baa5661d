// Replacement for the androidx coordinator layout: children stacked as in a frame, plus the
// window-insets state its insets listener keeps (the real class's members are renamed in the
// callers).
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Lays out children that may react to one another.
 */
public class CoordinatorLayout extends FrameLayout {
    /** The last window insets applied, or null. */
    public I.x0_2 a0;
    /** Set when the last insets had a top inset to draw behind. */
    public boolean b0;

    /**
     * Extends FrameLayout here, while androidx's extends ViewGroup and uses behaviors.
     */
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
