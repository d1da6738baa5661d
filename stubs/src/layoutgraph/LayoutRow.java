// Replacement for a renamed constraint-layout analyzer type: a widget's horizontal run.
package layoutgraph;

import layout.LayoutChild;

/**
 * The run between a widget's left and right anchors.
 */
public class LayoutRow extends LayoutNodeData {
    public LayoutRow(LayoutChild widget) {
        super(widget, 0);
    }

    @Override
    public void apply() {
        link(widget.leftAnchor, widget.rightAnchor);
    }
}
