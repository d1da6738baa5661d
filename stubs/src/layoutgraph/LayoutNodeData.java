// Replacement for a renamed constraint-layout analyzer type: a widget's run along one axis, with
// its start, end and size.
package layoutgraph;

import layout.LayoutChild;
import layout.SlotBox;

/**
 * Start, end and size of a widget along one axis (orientation 0 horizontal, 1 vertical). Once two
 * of the three are known the run resolves the third.
 */
public abstract class LayoutNodeData implements LayoutDependency {
    public final LayoutChild widget;
    public int orientation;
    public final LayoutNode start = new LayoutNode(this);
    public final LayoutNode end = new LayoutNode(this);
    public final LayoutField dimension = new LayoutField(this);
    public LayoutGroup group;
    /** How the size is given: 1 fixed, 2 wrap, 3 match constraints, 4 match parent. */
    public int dimensionMode;
    /** How a match-constraints size is found: 1 wrap, 2 percent, 3 ratio. */
    public int matchMode;

    protected LayoutNodeData(LayoutChild widget, int orientation) {
        this.widget = widget;
        this.orientation = orientation;
    }

    /** Links the run's nodes to the widgets around it. */
    public abstract void apply();

    public void clear() {
        start.clear();
        end.clear();
        dimension.clear();
        group = null;
    }

    /** The size: resolved, or else the measured wrap size. */
    public long wrapDimension() {
        return dimension.resolved ? dimension.value : dimension.wrapValue;
    }

    @Override
    public void update(LayoutDependency source) {
        if (dimension.resolved) {
            if (start.resolved && !end.resolved) {
                end.resolve(start.value + dimension.value);
            } else if (end.resolved && !start.resolved) {
                start.resolve(end.value - dimension.value);
            }
        } else if (start.resolved && end.resolved && dimensionMode == 3) {
            dimension.resolve(end.value - start.value);
        }
    }

    /**
     * Makes start follow the start anchor's target and end the end anchor's target (with the
     * margin counted backwards), and makes this run hear its own nodes.
     */
    protected void link(SlotBox startAnchor, SlotBox endAnchor) {
        if (startAnchor.target != null) {
            start.addTarget(startAnchor.target.node(), startAnchor.margin);
        }
        if (endAnchor.target != null) {
            end.addTarget(endAnchor.target.node(), -endAnchor.margin);
        }
        start.dependents.add(this);
        end.dependents.add(this);
        dimension.dependents.add(this);
    }
}
