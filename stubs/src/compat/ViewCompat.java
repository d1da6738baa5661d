// Replacement for the renamed support-library view helper, with the members the program uses.
package compat;

import android.view.View;

import java.util.WeakHashMap;

/**
 * View helpers.
 */
public final class ViewCompat {
    /** The animators handed out, one per view. */
    public static WeakHashMap tagMap;

    private ViewCompat() {
    }

    /** Returns the view's animator, the same one on every call for the same view. */
    public static ViewPropertyAnimatorCompat animate(View view) {
        if (tagMap == null) {
            tagMap = new WeakHashMap();
        }
        ViewPropertyAnimatorCompat animator = (ViewPropertyAnimatorCompat) tagMap.get(view);
        if (animator == null) {
            animator = new ViewPropertyAnimatorCompat(view);
            tagMap.put(view, animator);
        }
        return animator;
    }
}
