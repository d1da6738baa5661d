// Replacement for a renamed constraint-layout type: a widget of a constraint layout, as the layout
// dependency graph sees it.
package layout;

import android.view.View;

import layoutgraph.LayoutRoot;
import layoutgraph.LayoutRow;
import layoutgraph.LayoutSlotRef;

/**
 * A widget: its anchors, its runs, how its size is given, and its measured size. companion is the
 * view it stands for, or null for a widget without one.
 */
public class LayoutChild {
    public LayoutContext parent;
    public View companion;
    public final SlotBox leftAnchor = new SlotBox(this, 0);
    public final SlotBox rightAnchor = new SlotBox(this, 1);
    public final SlotBox topAnchor = new SlotBox(this, 2);
    public final SlotBox bottomAnchor = new SlotBox(this, 3);
    public final SlotBox baselineAnchor = new SlotBox(this, 4);
    public final SlotBox[] anchors = {leftAnchor, rightAnchor, topAnchor, bottomAnchor, baselineAnchor};
    public final LayoutRow horizontalRun = new LayoutRow(this);
    public final LayoutRoot verticalRun = new LayoutRoot(this);
    public LayoutSlotRef horizontalChainRun;
    public LayoutSlotRef verticalChainRun;
    /** Width and height modes: 1 fixed, 2 wrap, 3 match constraints, 4 match parent. */
    public final int[] dimensionModes = {1, 1};
    /** How a match-constraints width or height is found: 1 wrap, 2 percent, 3 ratio. */
    public int widthConstraint;
    public int heightConstraint;
    public float widthPercent = 1.0f;
    public float heightPercent = 1.0f;
    /** Width over height, or 0 for none; ratioSide -1 applies it inverted for the height. */
    public float ratio;
    public int ratioSide;
    public float horizontalBias = 0.5f;
    public float verticalBias = 0.5f;
    /** View visibility; 8 is gone. */
    public int visibility;
    public boolean measured;
    public boolean hasBaseline;
    public int baselineDistance;
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Whether the widget is linked both ways with a neighbour on its left or right. */
    public boolean isInHorizontalChain() {
        return linkedBothWays(leftAnchor) || linkedBothWays(rightAnchor);
    }

    /** Whether the widget is linked both ways with a neighbour above or below. */
    public boolean isInVerticalChain() {
        return linkedBothWays(topAnchor) || linkedBothWays(bottomAnchor);
    }

    private static boolean linkedBothWays(SlotBox anchor) {
        return anchor.target != null && anchor.target.target == anchor;
    }
}
