// Replacement for a renamed constraint-layout analyzer type: the size of a run along its axis.
package layoutgraph;

/**
 * A run's size; wrapValue keeps the measured wrap size while the size itself is unresolved.
 */
public class LayoutField extends LayoutNode {
    public int wrapValue;

    public LayoutField(LayoutNodeData run) {
        super(run);
    }
}
