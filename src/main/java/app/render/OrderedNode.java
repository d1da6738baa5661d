/*
 * Compares nodes by priority, so sorting puts lower priority values first.
 */
package app.render;

public final class OrderedNode extends NamedNode {

	public int priority;

	@Override
	public final int compareInfo(NamedNode other) {
		OrderedNode node = (OrderedNode) other;
		return this.priority - node.priority;
	}

}
