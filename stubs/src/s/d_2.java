// Replacement for the renamed ConstraintLayout layout params: only the helper flag ConstraintHelper.measureChild reads.
package s;

import android.view.ViewGroup;

/**
 * Layout params of a constrained child.
 */
public class d_2 extends ViewGroup.MarginLayoutParams {

    /** Whether the child is a helper, whose baseline always counts. */
    public boolean X;

    public d_2(int width, int height) {
        super(width, height);
    }
}
