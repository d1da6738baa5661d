/*
 * A singly linked node with a value, a priority, a cost, and a volatile status and cached value.
 */
package app.render;

public final class LinkedNode
{
	public Object value;

	public volatile int status;

	public int priority;

	public int cost;

	public LinkedNode next;

	public volatile Object cachedValue;
}
