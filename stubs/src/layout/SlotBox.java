// Replacement for a renamed constraint-layout type: one anchor of a widget (left, right, top,
// bottom or baseline) and the anchor it is linked to.
package layout;

import layoutgraph.LayoutNode;

/**
 * An anchor; index 0 left, 1 right, 2 top, 3 bottom, 4 baseline.
 */
public final class SlotBox {
    public final LayoutChild owner;
    public final int index;
    public SlotBox target;
    public int margin;

    public SlotBox(LayoutChild owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    /** Links this anchor to target at margin. */
    public void connect(SlotBox target, int margin) {
        this.target = target;
        this.margin = margin;
    }

    /** The graph node of the owner's run that stands for this anchor. */
    public LayoutNode node() {
        switch (index) {
            case 0:
                return owner.horizontalRun.start;
            case 1:
                return owner.horizontalRun.end;
            case 2:
                return owner.verticalRun.start;
            case 3:
                return owner.verticalRun.end;
            default:
                return owner.verticalRun.baseline;
        }
    }
}
