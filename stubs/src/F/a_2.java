// Replacement for the renamed settle runnable of the material swipe-to-dismiss behavior.
package F;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Moves a released view on each animation frame until it rests, then reports a dismissal.
 */
public final class a_2 implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public a_2(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        SwipeDismissBehavior.DragHelper helper = behavior.a;
        if (helper != null && helper.continueSettling(true)) {
            view.postOnAnimation(this);
        } else if (dismiss && behavior.listener != null) {
            behavior.listener.onDismiss(view);
        }
    }
}
