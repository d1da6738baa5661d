// Replacement for a renamed constraint-layout analyzer type: the one run that all widgets of a
// chain share along one axis.
package layoutgraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import layout.LayoutChild;
import layout.SlotBox;

/**
 * A chain: widgets linked to each other both ways along one axis. The run spans from the first
 * widget's start anchor to the last widget's end anchor; making it registers it with every member.
 */
public class LayoutSlotRef extends LayoutNodeData {
    public final ArrayList<LayoutChild> members = new ArrayList<>();

    public LayoutSlotRef(LayoutChild widget, int orientation) {
        super(widget, orientation);
        Set<LayoutChild> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        LayoutChild head = widget;
        seen.add(head);
        for (LayoutChild previous = neighbour(head, startAnchor(head)); previous != null && seen.add(previous);
                previous = neighbour(previous, startAnchor(previous))) {
            head = previous;
        }
        seen.clear();
        for (LayoutChild member = head; member != null && seen.add(member); member = neighbour(member, endAnchor(member))) {
            members.add(member);
            if (orientation == 0) {
                member.horizontalChainRun = this;
            } else {
                member.verticalChainRun = this;
            }
        }
    }

    private SlotBox startAnchor(LayoutChild child) {
        return orientation == 0 ? child.leftAnchor : child.topAnchor;
    }

    private SlotBox endAnchor(LayoutChild child) {
        return orientation == 0 ? child.rightAnchor : child.bottomAnchor;
    }

    /** The widget the anchor is linked with both ways, or null. */
    private static LayoutChild neighbour(LayoutChild child, SlotBox anchor) {
        SlotBox target = anchor.target;
        return target != null && target.target == anchor ? target.owner : null;
    }

    @Override
    public void apply() {
        link(startAnchor(members.get(0)), endAnchor(members.get(members.size() - 1)));
    }

    /** The members' sizes plus the margins between them. */
    @Override
    public long wrapDimension() {
        long total = 0L;
        for (int i = 0; i < members.size(); i++) {
            LayoutChild member = members.get(i);
            total += (orientation == 0 ? member.horizontalRun : member.verticalRun).wrapDimension();
            if (i > 0) {
                total += startAnchor(member).margin;
            }
            if (i < members.size() - 1) {
                total += endAnchor(member).margin;
            }
        }
        return total;
    }
}
