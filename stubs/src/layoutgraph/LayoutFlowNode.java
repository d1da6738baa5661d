// Replacement for a renamed constraint-layout analyzer type: the run of a helper that sits after
// the widgets it references.
package layoutgraph;

import layout.LayoutChild;
import layout.LayoutFlow;

/**
 * Resolves once all referenced widgets' horizontal ends are resolved, at the furthest of them.
 */
public class LayoutFlowNode extends LayoutNodeData {
    public LayoutFlowNode(LayoutChild widget) {
        super(widget, 0);
    }

    @Override
    public void apply() {
        for (LayoutChild reference : ((LayoutFlow) widget).references) {
            start.addTarget(reference.horizontalRun.end, 0);
        }
        end.addTarget(start, 0);
    }
}
