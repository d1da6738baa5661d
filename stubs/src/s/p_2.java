// Replacement for the renamed ConstraintLayout virtual layout view: only the measure hook ConstraintHelper.measureChild calls.
package s;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.core.widgets.VirtualLayout;

/**
 * A view that measures itself through its solver widget.
 */
public abstract class p_2 extends View {

    public p_2(Context context) {
        super(context);
    }

    /** Measures this view for the given widget and measure specs. */
    public abstract void h(VirtualLayout layout, int widthMeasureSpec, int heightMeasureSpec);
}
