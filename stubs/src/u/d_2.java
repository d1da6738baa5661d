// Replacement for the renamed layout params of the androidx coordinator layout.
package u;

import android.view.ViewGroup;

/**
 * Layout params of a coordinator layout's child.
 */
public class d_2 extends ViewGroup.MarginLayoutParams {
    /** The behavior attached to the child, or null. */
    public Object a;

    public d_2(int width, int height) {
        super(width, height);
    }
}
