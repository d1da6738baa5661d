/*
 * Walks ids 0 to owner.index - 1 of an EntryList, returning the cached definition or decoding it
 * again. Decoded ones are not put in the cache. remove is unsupported.
 */
package app.render;

import java.util.Iterator;

public final class EntryIterator implements Iterator
{
	public final EntryList owner;

	public int index;

	@Override
	public final boolean hasNext()
	{
		return this.index < this.owner.index;
	}

	@Override
	public final Object next()
	{
		int rawKey = this.index++;

		DataHolder cached = (DataHolder) this.owner.cache.get(rawKey);

		return cached != null ? cached : this.owner.loadVarType(rawKey);
	}

	@Override
	public final void remove()
	{
		throw new UnsupportedOperationException();
	}

	public EntryIterator(EntryList owner)
	{
		this.owner = owner;
	}
}
