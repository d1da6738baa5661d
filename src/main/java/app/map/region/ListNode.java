/*
 * Singly linked node pairing a Movement owner with a fixed index; only next can change.
 */
package app.map.region;

import app.render.Movement;

public final class ListNode {
	public final Movement owner;
	public ListNode next;
	public final int index;

	public ListNode(final Movement movement, final int index) {
		this.owner = movement;
		this.index = index;
	}
}
