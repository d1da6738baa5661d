// Replacement for a renamed constraint-layout analyzer type: a widget's vertical run, which also
// carries the baseline.
package layoutgraph;

import layout.LayoutChild;
import layout.SlotBox;

/**
 * The run between a widget's top and bottom anchors, with its baseline: the baseline follows the
 * baseline anchor's target, or sits baselineDimension below the start.
 */
public class LayoutRoot extends LayoutNodeData {
    public final LayoutNode baseline = new LayoutNode(this);
    public final LayoutField baselineDimension = new LayoutField(this);

    public LayoutRoot(LayoutChild widget) {
        super(widget, 1);
    }

    @Override
    public void apply() {
        link(widget.topAnchor, widget.bottomAnchor);
        SlotBox anchor = widget.baselineAnchor;
        if (anchor.target != null) {
            baseline.addTarget(anchor.target.node(), anchor.margin);
        }
        baseline.dependents.add(this);
        baselineDimension.dependents.add(this);
    }

    @Override
    public void update(LayoutDependency source) {
        super.update(source);
        if (start.resolved && baselineDimension.resolved && !baseline.resolved) {
            baseline.resolve(start.value + baselineDimension.value);
        }
    }

    @Override
    public void clear() {
        super.clear();
        baseline.clear();
        baselineDimension.clear();
    }
}
