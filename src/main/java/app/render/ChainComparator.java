/*
 * Sorts SizedNode values by one test picked by mode, and passes any pair that test does not settle
 * to the next comparator in the chain. Modes 0, 1, 6 and the default act only when both nodes pass
 * a check on selected. Modes 2 and 5 act when a field differs. Modes 3 and 4 put nodes passing a
 * check on one side. Client.selectedId is read on each compare, so the order depends on its value
 * during the sort.
 */
package app.render;

import java.util.Comparator;

import osrs.Client;

public final class ChainComparator implements Comparator
{
	public Comparator next;

	public final int mode;

	public final boolean reversed;

	/**
	 * Recurses through next while it is a ChainComparator and stores comparator in the first null
	 * next, so each call adds a later tie-breaker. If next is set but is not a ChainComparator,
	 * the call changes nothing.
	 */
	public final void appendComparator(Comparator comparator)
	{
		Comparator existing = this.next;

		if (existing == null)
		{
			this.next = comparator;
			return;
		}

		if (existing instanceof ChainComparator)
		{
			ChainComparator chain = (ChainComparator) existing;
			chain.appendComparator(comparator);
		}
	}

	public ChainComparator(int mode, boolean reversed)
	{
		this.mode = mode;
		this.reversed = reversed;
	}

	/**
	 * Returns 0 at the end of the chain, so a pair that no link decides counts as equal.
	 */
	public final int compareFallback(NamedNode a, NamedNode b)
	{
		if (this.next == null)
		{
			return 0;
		}

		return this.next.compare(a, b);
	}

	@Override
	public final int compare(Object a, Object b)
	{
		switch (this.mode)
		{
			case 0:
			{
				SizedNode left = (SizedNode) a;
				SizedNode right = (SizedNode) b;

				if (Client.selectedId == left.selected && Client.selectedId == right.selected)
				{
					// With reversed false the right key is compared to the left, which gives
					// descending key order; reversed gives ascending order.
					return this.reversed ? left.info.compareKey(right.info) : right.info.compareKey(left.info);
				}

				return this.compareFallback(left, right);
			}
			case 1:
			{
				SizedNode left = (SizedNode) a;
				SizedNode right = (SizedNode) b;

				if (left.selected != 0 && right.selected != 0)
				{
					// Example with reversed false: rowCount 3 against 7 gives 7 - 3 = 4, so the
					// node with more rows sorts first.
					return this.reversed ? left.rowCount - right.rowCount : right.rowCount - left.rowCount;
				}

				return this.compareFallback(left, right);
			}
			case 2:
			{
				SizedNode left = (SizedNode) a;
				SizedNode right = (SizedNode) b;

				if (left.selected != right.selected)
				{
					return this.reversed ? left.selected - right.selected : right.selected - left.selected;
				}

				return this.compareFallback(left, right);
			}
			case 3:
			{
				SizedNode left = (SizedNode) a;
				SizedNode right = (SizedNode) b;

				// A node with nonzero selected sorts after one with zero when reversed is false,
				// and before it when reversed is true. Two nonzero or two zero nodes go to the
				// fallback.
				if (left.selected != 0)
				{
					if (right.selected == 0)
					{
						return this.reversed ? -1 : 1;
					}
				}
				else if (right.selected != 0)
				{
					return this.reversed ? 1 : -1;
				}

				return this.compareFallback(left, right);
			}
			case 4:
			{
				SizedNode left = (SizedNode) a;
				SizedNode right = (SizedNode) b;

				if (Client.selectedId == left.selected)
				{
					if (Client.selectedId != right.selected)
					{
						return this.reversed ? -1 : 1;
					}
				}
				else if (Client.selectedId == right.selected)
				{
					return this.reversed ? 1 : -1;
				}

				return this.compareFallback(left, right);
			}
			case 5:
			{
				SizedNode left = (SizedNode) a;
				SizedNode right = (SizedNode) b;

				if (left.colCount != right.colCount)
				{
					return this.reversed ? left.colCount - right.colCount : right.colCount - left.colCount;
				}

				return this.compareFallback(left, right);
			}
			case 6:
			{
				SizedNode left = (SizedNode) a;
				SizedNode right = (SizedNode) b;

				if (Client.selectedId == left.selected && Client.selectedId == right.selected)
				{
					return this.reversed ? left.rowCount - right.rowCount : right.rowCount - left.rowCount;
				}

				return this.compareFallback(left, right);
			}
			default:
			{
				SizedNode left = (SizedNode) a;
				SizedNode right = (SizedNode) b;

				if (left.selected != 0 && right.selected != 0)
				{
					return this.reversed ? left.info.compareKey(right.info) : right.info.compareKey(left.info);
				}

				return this.compareFallback(left, right);
			}
		}
	}
}
