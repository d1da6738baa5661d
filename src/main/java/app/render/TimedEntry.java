/*
 * Sorts entries by expiry, earliest first, while equals and hashCode use value only, so compareTo
 * returning 0 does not mean equal.
 */
package app.render;

public final class TimedEntry implements Comparable
{
	public long expiry;

	public Object key;

	public Object value;

	public long hash;

	@Override
	public final int compareTo(Object other)
	{
		TimedEntry entry = (TimedEntry) other;

		if (this.expiry < entry.expiry)
		{
			return -1;
		}

		if (this.expiry > entry.expiry)
		{
			return 1;
		}

		return 0;
	}

	@Override
	public final boolean equals(Object other)
	{
		// Any argument that is not a TimedEntry, null included, throws instead of returning false.
		if (!(other instanceof TimedEntry))
		{
			throw new IllegalArgumentException();
		}

		TimedEntry entry = (TimedEntry) other;
		return this.value.equals(entry.value);
	}

	@Override
	public final int hashCode()
	{
		return this.value.hashCode();
	}
}
