// Replacement for the renamed support-library view animator, backed by the framework's
// ViewPropertyAnimator.
package compat;

import android.animation.Animator;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Animates properties of one view; does nothing once the view is gone.
 */
public final class ViewPropertyAnimatorCompat {
    private final WeakReference view;

    public ViewPropertyAnimatorCompat(View view) {
        this.view = new WeakReference(view);
    }

    /** Animates the view's alpha to value. */
    public ViewPropertyAnimatorCompat alpha(float value) {
        View target = (View) view.get();
        if (target != null) {
            target.animate().alpha(value);
        }
        return this;
    }

    /** Sets the listener told of the animation's start and end; null removes it. */
    public ViewPropertyAnimatorCompat setListener(Animator.AnimatorListener listener) {
        // This takes a framework Animator.AnimatorListener, whereas androidx's setListener takes a
        // ViewPropertyAnimatorListener, which is given the view.
        View target = (View) view.get();
        if (target != null) {
            target.animate().setListener(listener);
        }
        return this;
    }

    /** Stops the running animation where it is. */
    public void cancel() {
        View target = (View) view.get();
        if (target != null) {
            target.animate().cancel();
        }
    }
}
