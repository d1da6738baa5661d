// Replacement for a renamed RecyclerView-library type: reads the edges of a list and of its
// children along one axis, for the view-bounds checks.
package recycler;

import android.view.View;
import android.view.ViewGroup;

/**
 * Edges along the horizontal axis (kind 0) or the vertical axis (kind 1), children's edges
 * including their margins.
 */
public final class FrameState {
    public final int kind;
    public final ViewGroup layoutManager;

    public FrameState(int kind, ViewGroup layoutManager) {
        this.kind = kind;
        this.layoutManager = layoutManager;
    }

    public int getParentStart() {
        return kind == 0 ? layoutManager.getPaddingLeft() : layoutManager.getPaddingTop();
    }

    public int getParentEnd() {
        return kind == 0 ? layoutManager.getWidth() - layoutManager.getPaddingRight()
                : layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    /**
     * Child edges here are the view's raw bounds plus its margins. RecyclerView's layout manager
     * uses decorated bounds, which also take in item-decoration insets.
     */
    public int getChildStart(View child) {
        ViewGroup.MarginLayoutParams margins = margins(child);
        if (kind == 0) {
            return child.getLeft() - (margins == null ? 0 : margins.leftMargin);
        }
        return child.getTop() - (margins == null ? 0 : margins.topMargin);
    }

    public int getChildEnd(View child) {
        ViewGroup.MarginLayoutParams margins = margins(child);
        if (kind == 0) {
            return child.getRight() + (margins == null ? 0 : margins.rightMargin);
        }
        return child.getBottom() + (margins == null ? 0 : margins.bottomMargin);
    }

    private static ViewGroup.MarginLayoutParams margins(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
    }
}
