// Replacement for a renamed constraint-layout analyzer type: runs connected to each other, and the
// distances across them.
package layoutgraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A group of connected runs; firstRun is the run the group was found from.
 */
public final class LayoutGroup {
    public LayoutNodeData firstRun;
    public ArrayList runs;

    /**
     * The furthest position reachable going forward from node: across a run from its start to its
     * end (adding its size), from an end to the nodes it follows (its margin is counted backwards),
     * and on to the starts that follow a node (adding their margins).
     */
    public static long forwardDistance(LayoutNode node, long offset) {
        return walk(node, offset, true, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    /**
     * The nearest position reachable going backward from node: across a run from its end to its
     * start (taking its size), from a start to the nodes it follows (taking its margin), and on to
     * the ends that follow a node (adding their margins, which are negative).
     */
    public static long backwardDistance(LayoutNode node, long offset) {
        return walk(node, offset, false, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private static long walk(LayoutNode node, long offset, boolean forward, Set<LayoutNode> seen) {
        if (!seen.add(node)) {
            return offset;
        }
        long best = offset;
        LayoutNodeData run = node.run;
        LayoutNode across = forward ? run.start : run.end;
        if (node == across) {
            long size = run.wrapDimension();
            best = pick(forward, best, walk(forward ? run.end : run.start, forward ? offset + size : offset - size, forward, seen));
        } else {
            for (LayoutNode target : node.targets) {
                best = pick(forward, best, walk(target, offset - node.margin, forward, seen));
            }
        }
        for (LayoutDependency dependent : node.dependents) {
            if (dependent instanceof LayoutNode) {
                LayoutNode next = (LayoutNode) dependent;
                if (next == (forward ? next.run.start : next.run.end)) {
                    best = pick(forward, best, walk(next, offset + next.margin, forward, seen));
                }
            }
        }
        return best;
    }

    private static long pick(boolean forward, long a, long b) {
        return forward ? Math.max(a, b) : Math.min(a, b);
    }
}
