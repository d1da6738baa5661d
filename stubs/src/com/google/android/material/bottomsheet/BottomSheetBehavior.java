// Replacement for the material bottom-sheet behavior: only the inset state its window-insets
// listener sets (the real class's members are renamed in the callers).
package com.google.android.material.bottomsheet;

/**
 * Which insets a bottom sheet applies, the insets last seen, and its peek height.
 */
public class BottomSheetBehavior {
    /** Gesture inset at the bottom. */
    public int m;
    /** Apply the bottom system inset as padding. */
    public boolean o;
    /** Apply the left system inset as padding. */
    public boolean p;
    /** Apply the right system inset as padding. */
    public boolean q;
    /** Apply the left system inset as margin. */
    public boolean s;
    /** Apply the right system inset as margin. */
    public boolean t;
    /** Apply the top system inset as margin. */
    public boolean u;
    /** Bottom system inset. */
    public int v;
    /** Top system inset. */
    public int w;
    /** Peek height asked for, and the one in effect after insets. */
    public int peekHeight;
    public int calculatedPeekHeight;

    /**
     * Recomputes the peek height: the bottom inset is added when it is applied as padding, and the
     * sheet always peeks at least above the gesture area.
     */
    public void I() {
        // Only a fixed peek height is handled here; material's BottomSheetBehavior also derives
        // one from the parent's size under PEEK_HEIGHT_AUTO.
        int height = peekHeight + (o ? v : 0);
        calculatedPeekHeight = Math.max(height, m);
    }
}
