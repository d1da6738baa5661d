package app.render;

public final class PriorityList extends LinkNode
{
	public NodeList entries;

	public ModelDefinition sentinel;

	/**
	 * One timed value of the list: the cycle it is ordered by and the three values stored with it.
	 * It is a list node of its own kind, apart from the named PriorityEntry of the friends lists.
	 */
	public static final class PriorityEntry extends LinkNode
	{
		public int priority;
		public int valueA;
		public int valueB;
		public int valueC;

		public PriorityEntry(int priority, int valueA, int valueB, int valueC)
		{
			this.priority = priority;
			this.valueA = valueA;
			this.valueB = valueB;
			this.valueC = valueC;
		}
	}

	/**
	 * Keeps at most four entries. An equal priority updates the existing entry in place. Otherwise
	 * the new entry goes after the last entry of lower or equal priority, and at size 4 the first
	 * entry is evicted. A new lowest priority is put first only while fewer than four entries
	 * exist.
	 */
	public final void insertEntry(int priority, int valueA, int valueB, int valueC)
	{
		PriorityEntry entry = (PriorityEntry) this.entries.takeFirst();
		PriorityEntry match = null;
		int size = 0;

		while (entry != null)
		{
			++size;

			if (entry.priority == priority)
			{
				entry.priority = priority;
				entry.valueA = valueA;
				entry.valueB = valueB;
				entry.valueC = valueC;
				return;
			}

			if (entry.priority <= priority)
			{
				match = entry;
			}

			entry = (PriorityEntry) this.entries.takeNext();
		}

		if (match == null)
		{
			if (size < 4)
			{
				PriorityEntry added = new PriorityEntry(priority, valueA, valueB, valueC);

				if (added.prev != null)
				{
					added.unlink();
				}

				added.prev = this.entries.sentinel;
				added.next = this.entries.sentinel.next;
				added.prev.next = added;
				added.next.prev = added;
			}
		}
		else
		{
			PriorityEntry added = new PriorityEntry(priority, valueA, valueB, valueC);

			if (added.prev != null)
			{
				added.unlink();
			}

			added.prev = match;
			added.next = match.next;
			added.prev.next = added;
			added.next.prev = added;

			if (size >= 4)
			{
				this.entries.takeFirst().unlink();
			}
		}
	}
}
