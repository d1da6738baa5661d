/*
 * Drives a horizontal swipe-to-dismiss gesture for a SwipeDismissBehavior. When a view is grabbed,
 * A stores the pointer and the view's starting left. C fades the view by its distance from that
 * start, d clamps horizontal moves to the allowed side, e keeps the top fixed, and D on release
 * picks where the view settles and whether it is dismissed. activePointer starts at -1 and D
 * resets it, which lets O accept any pointer again.
 */
package app.swipe;

import I.A_2;
import I.B_2;
import I.S_2;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

import l2.e_2;

public final class SwipeDismissCallback extends e_2 {
    public final SwipeDismissBehavior behavior;
    public int activePointer;
    public int capturedLeft;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        super(0);
        this.behavior = behavior;
        this.activePointer = -1;
    }

    @Override public final void A(View view, int pointerId) {
        this.activePointer = pointerId;
        this.capturedLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            // behavior.c is true only for the duration of the parent call.
            this.behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            this.behavior.c = false;
        }
    }

    @Override public final void B(int state) { }

    @Override public final void C(View view, int left, int dy) {
        float w = view.getWidth();
        // Alpha stays 1 up to fadeStart and falls linearly to 0 at fadeEnd; for example, width 200
        // with factors 0.1 and 0.6 fades between 20 and 120, so a distance of 70 gives 0.5.
        float fadeStart = w * behavior.e;
        float fadeEnd = w * behavior.f;
        float dist = Math.abs(left - capturedLeft);
        if (dist <= fadeStart) {
            view.setAlpha(1.0F);
        } else if (dist >= fadeEnd) {
            view.setAlpha(0.0F);
        } else {
            float a = 1.0F - (dist - fadeStart) / (fadeEnd - fadeStart);
            a = Math.max(0.0F, a);
            view.setAlpha(Math.min(a, 1.0F));
        }
    }

    @Override public final void D(View view, float xVel, float yVel) {
        activePointer = -1;
        int width = view.getWidth();
        int settleLeft;
        boolean dismiss = false;
        // On a fling, mode 2 dismisses in any direction, mode 0 only toward positive x (negative
        // when rtl), mode 1 the reverse, and other modes never.
        if (xVel != 0.0F) {
            WeakHashMap map = S_2.a;
            boolean rtl = B_2.d(view) == 1;
            int mode = behavior.d;
            if (mode == 2) {
                dismiss = true;
            } else if (mode == 0) {
                if (rtl) dismiss = xVel < 0.0F; else dismiss = xVel > 0.0F;
            } else if (mode == 1) {
                if (rtl) dismiss = xVel > 0.0F; else dismiss = xVel < 0.0F;
            }
            if (dismiss) {
                // A dismissed view leaves by one full width on the side it was flung or dragged
                // to.
                if (xVel < 0.0F || view.getLeft() < capturedLeft) {
                    settleLeft = capturedLeft - width;
                } else {
                    settleLeft = capturedLeft + width;
                }
            } else {
                settleLeft = capturedLeft;
            }
        } else {
            int dx = view.getLeft() - capturedLeft;
            // With no velocity, a drag of at least half the width dismisses; for example, width
            // 300 needs 150 pixels, so dx -160 settles at capturedLeft - 300.
            int threshold = Math.round((float) view.getWidth() * 0.5F);
            if (Math.abs(dx) >= threshold) {
                if (xVel < 0.0F) {
                    settleLeft = capturedLeft - width;
                    dismiss = true;
                } else if (view.getLeft() >= capturedLeft) {
                    settleLeft = capturedLeft + width;
                    dismiss = true;
                } else {
                    settleLeft = capturedLeft - width;
                    dismiss = true;
                }
            } else {
                settleLeft = capturedLeft;
            }
        }
        // The settle target keeps the current top, and the runnable with the dismiss result is
        // posted when this call returns true or when the view is being dismissed.
        if (behavior.a.o(settleLeft, view.getTop()) || dismiss) {
            F.a_2 runnable = new F.a_2(behavior, view, dismiss);
            WeakHashMap map = S_2.a;
            A_2.m(view, runnable);
        }
    }

    @Override public final boolean O(View view, int pointerId) {
        // Capture is refused while a different pointer holds the view, and is otherwise left to
        // behavior.r.
        return (activePointer == -1 || activePointer == pointerId) && behavior.r(view);
    }

    @Override public final int d(View view, int left) {
        WeakHashMap map = S_2.a;
        boolean rtl = (B_2.d(view) == 1);
        int min;
        int max;
        int mode = behavior.d;
        if (mode == 0) {
            if (rtl) {
                min = capturedLeft - view.getWidth();
                max = capturedLeft;
            } else {
                min = capturedLeft;
                max = capturedLeft + view.getWidth();
            }
        } else if (mode == 1) {
            if (rtl) {
                min = capturedLeft;
                max = capturedLeft + view.getWidth();
            } else {
                min = capturedLeft - view.getWidth();
                max = capturedLeft;
            }
        } else {
            min = capturedLeft - view.getWidth();
            max = capturedLeft + view.getWidth();
        }
        // Mode 0 allows movement to one side of the start, mode 1 to the other and other modes to
        // both, each up to one width; for example, mode 0 without rtl, start 0 and width 200 turns
        // -50 into 0 and 250 into 200.
        return Math.min(Math.max(min, left), max);
    }

    @Override public final int e(View view, int top) {
        return view.getTop();
    }

    @Override public final int n(View view) {
        return view.getWidth();
    }
}
