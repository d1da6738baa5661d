/*
 * Sorts by one fixed rule picked by mode, with no fallback. Mode 0 uses SizedNode rowCount, mode 1
 * uses FileEntry value, and mode 2 and all other modes use NamedNode keys. The no-argument
 * constructor means mode 1, not reversed.
 */
package app.render;

import java.util.Comparator;

import osrs.Client;

public final class OrderComparator implements Comparator
{
	public final int mode;

	public boolean reversed;

	public OrderComparator()
	{
		this.mode = 1;
	}

	public OrderComparator(int mode, boolean reversed)
	{
		this.mode = mode;
		this.reversed = reversed;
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
				return this.reversed ? left.rowCount - right.rowCount : right.rowCount - left.rowCount;
			}
			case 1:
			{
				FileEntry left = (FileEntry) a;
				FileEntry right = (FileEntry) b;

				if (left.value == right.value)
				{
					return 0;
				}

				// When reversed, an entry whose value equals Client.selectedId goes first.
				// Otherwise values ascend, so 5 comes before 9.
				if (this.reversed)
				{
					if (Client.selectedId == left.value)
					{
						return -1;
					}

					if (Client.selectedId == right.value)
					{
						return 1;
					}
				}

				if (left.value < right.value)
				{
					return -1;
				}

				return 1;
			}
			case 2:
			{
				NamedNode left = (NamedNode) a;
				NamedNode right = (NamedNode) b;
				return this.reversed ? left.info.compareKey(right.info) : right.info.compareKey(left.info);
			}
			default:
			{
				NamedNode left = (NamedNode) a;
				NamedNode right = (NamedNode) b;
				// Goes through compareInfo, so a subclass override changes this mode but not mode
				// 2.
				return this.reversed ? left.compareInfo(right) : right.compareInfo(left);
			}
		}
	}
}
