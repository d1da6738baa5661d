/*
 * Gives named nodes a natural order and a name from their info key. compareTo and getName both
 * read info, so info must be set.
 */
package app.render;

import app.util.NamedItem;

public abstract class NamedNode implements Comparable, NamedItem
{
	public NameKey info;

	public NameKey altInfo;

	public int compareInfo(NamedNode other)
	{
		return this.info.compareKey(other.info);
	}

	@Override
	public final int compareTo(Object other)
	{
		return this.compareInfo((NamedNode) other);
	}

	@Override
	public final String getName()
	{
		return this.info.text;
	}
}
