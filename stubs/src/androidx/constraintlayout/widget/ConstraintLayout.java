// Replacement for the androidx ConstraintLayout view: only the type, which ConstraintHelper's layout constructor takes.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A view group that places its children by constraints.
 */
public abstract class ConstraintLayout extends ViewGroup {

    /**
     * The class is abstract here, but androidx's ConstraintLayout can be created directly.
     */
    public ConstraintLayout(Context context) {
        super(context);
    }
}
