// Replacement for a renamed constraint-layout analyzer type: the run of a guide line, placed at a
// fixed offset from its container's start.
package layoutgraph;

import layout.LayoutChild;
import layout.LayoutContext;
import layout.LayoutHost;

/**
 * A guide line's position along its orientation: begin past the container's start.
 */
public class LayoutHostNode extends LayoutNodeData {
    public LayoutHostNode(LayoutChild widget) {
        super(widget, ((LayoutHost) widget).orientation);
    }

    @Override
    public void apply() {
        LayoutHost host = (LayoutHost) widget;
        LayoutContext container = host.parent;
        if (container == null) {
            return;
        }
        LayoutNodeData containerRun = orientation == 0 ? container.horizontalRun : container.verticalRun;
        // Only begin applies; library guidelines may also use an end offset or percent.
        start.addTarget(containerRun.start, host.begin);
        end.addTarget(start, 0);
    }
}
