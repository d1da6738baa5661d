// Replacement for the material swipe-to-dismiss behavior: only the state its drag callback and
// settle runnable use (the real class's members are renamed in the callers).
package com.google.android.material.behavior;

import android.view.View;

/**
 * Lets a view be swiped away sideways.
 */
public abstract class SwipeDismissBehavior {

    /** Moves a released view to a resting place, a frame at a time. */
    public interface DragHelper {
        /** Starts settling the captured view at left, top; false when it is already there. */
        boolean o(int left, int top);

        /** Moves the settling view on by one frame; false once it has arrived. */
        boolean continueSettling(boolean deferCallbacks);
    }

    /** Told when a view has been swiped away. */
    public interface OnDismissListener {
        /**
         * This listener has only onDismiss, unlike material's OnDismissListener, which also
         * declares onDragStateChanged(int).
         */
        void onDismiss(View view);
    }

    /** The drag helper moving the view. */
    public DragHelper a;
    /** Set while the behavior itself asks the parent not to intercept touches. */
    public boolean c;
    /** Allowed swipe direction: 0 toward the end side, 1 toward the start side, 2 either. */
    public int d;
    /** Fraction of the width dragged before the view starts to fade. */
    public float e;
    /** Fraction of the width dragged at which the view is fully faded. */
    public float f;
    /** Told when a swipe dismisses the view, or null. */
    public OnDismissListener listener;

    /** Whether the view may be swiped away. */
    public abstract boolean r(View view);
}
