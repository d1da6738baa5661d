/*
 * Keeps a singly linked list of inclusive integer ranges, each carrying a value and a flag.
 * addRange makes room for a new range by removing every node it overlaps while keeping the
 * uncovered left and right parts of those nodes. It then links the new node in and returns the
 * possibly changed head.
 */
package app.render;

public final class RangeNode extends LinkNode {
	public final int rangeStart;
	public final int rangeEnd;
	public final int rangeValue;
	public final int rangeFlag;
	public RangeNode nextNode;

	public RangeNode(int rangeStart, int rangeEnd, int rangeValue, int rangeFlag) {
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.rangeValue = rangeValue;
		this.rangeFlag = rangeFlag;
	}

	public static RangeNode addRange(RangeNode head, int low, int high, int value, int flag) {
		RangeNode prev = null;
		for (RangeNode cur = head; cur != null; cur = cur.nextNode) {
			// The overlap test uses inclusive bounds. Example: with list [0,10], adding [3,5]
			// removes [0,10] and puts [0,2] and [6,10] back in its place.
			if (cur.rangeEnd >= low && cur.rangeStart <= high) {
				if (prev != null) {
					prev.nextNode = cur.nextNode;
				} else {
					head = cur.nextNode;
				}

				if (cur.rangeStart < low) {
					RangeNode left = new RangeNode(cur.rangeStart, low - 1, cur.rangeValue, cur.rangeFlag);
					if (prev != null) {
						left.nextNode = prev.nextNode;
					} else {
						left.nextNode = head;
					}

					if (prev != null) {
						prev.nextNode = left;
					} else {
						head = left;
					}

					prev = left;
				}

				if (cur.rangeEnd > high) {
					RangeNode right = new RangeNode(high + 1, cur.rangeEnd, cur.rangeValue, cur.rangeFlag);
					if (prev != null) {
						right.nextNode = prev.nextNode;
					} else {
						right.nextNode = head;
					}

					if (prev != null) {
						prev.nextNode = right;
					} else {
						head = right;
					}

					prev = right;
				}
				continue;
			}

			prev = cur;
		}

		prev = null;
		RangeNode scan = head;

		// The new node goes after the leading nodes whose start is at most low; in the example,
		// [3,5] lands between [0,2] and [6,10].
		while (scan != null && scan.rangeStart <= low) {
			RangeNode next = scan.nextNode;
			prev = scan;
			scan = next;
		}

		scan = new RangeNode(low, high, value, flag);
		if (prev != null) {
			scan.nextNode = prev.nextNode;
		} else {
			scan.nextNode = head;
		}

		if (prev != null) {
			prev.nextNode = scan;
			return head;
		} else {
			return scan;
		}
	}

}
