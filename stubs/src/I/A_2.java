// Replacement for the renamed view helper of the androidx core library: posting work for the next animation frame.
package I;

import android.view.View;

public final class A_2 {
    /** Runs the action on the view's next animation frame. */
    public static void m(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
