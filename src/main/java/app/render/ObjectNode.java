/*
 * A LinkNode holding one value, set once from a String.
 */
package app.render;

public final class ObjectNode extends LinkNode {
	public final Object value;

	public ObjectNode(String value) {
		this.value = value;
	}
}
