// Replacement for a renamed constraint-layout analyzer type: one edge position (start, end or
// baseline) of a run in the layout dependency graph.
package layoutgraph;

import java.util.ArrayList;

/**
 * A position that follows the nodes it targets: once all of them are resolved it sits margin past
 * the furthest one, and it tells its dependents when it is resolved.
 */
public class LayoutNode implements LayoutDependency {
    public final LayoutNodeData run;
    public int margin;
    public int value;
    public boolean resolved;
    public final ArrayList<LayoutDependency> dependents = new ArrayList<>();
    public final ArrayList<LayoutNode> targets = new ArrayList<>();

    public LayoutNode(LayoutNodeData run) {
        this.run = run;
    }

    /** Makes this node follow target at the given margin. */
    public void addTarget(LayoutNode target, int margin) {
        targets.add(target);
        target.dependents.add(this);
        this.margin = margin;
    }

    /** Sets the value once and tells the dependents. */
    public void resolve(int value) {
        if (resolved) {
            return;
        }
        this.value = value;
        resolved = true;
        for (LayoutDependency dependent : new ArrayList<>(dependents)) {
            dependent.update(this);
        }
    }

    @Override
    public void update(LayoutDependency source) {
        if (resolved || targets.isEmpty()) {
            return;
        }
        int furthest = Integer.MIN_VALUE;
        for (LayoutNode target : targets) {
            if (!target.resolved) {
                return;
            }
            furthest = Math.max(furthest, target.value);
        }
        resolve(furthest + margin);
    }

    /** Drops all links and the resolved value. */
    public void clear() {
        targets.clear();
        dependents.clear();
        resolved = false;
        value = 0;
        margin = 0;
    }
}
