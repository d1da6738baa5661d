// Replacement for the renamed view helper of the androidx core library: the layout direction.
package I;

import android.view.View;

public final class B_2 {
    /** The view's resolved layout direction: 0 left to right, 1 right to left. */
    public static int d(View view) {
        return view.getLayoutDirection();
    }
}
