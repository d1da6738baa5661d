/*
 * Loads definitions from one archive group on demand and caches them in a CacheIndex, then decodes
 * typed values with them. readValue reads an id, gets its definition through getVarType, and reads
 * an int, long or string to match. Other types must be StorableValue classes. getVarType calls
 * loadVarType on a cache miss, which parses the file's opcode stream.
 */
package app.render;

import java.util.Iterator;

import app.map.region.ComponentLookup;
import app.map.region.Rate;
import app.map.region.Slot2;
import app.map.region.StorableValue;
import app.util.Stepper;

/**
 * Decodes one archive's entries on demand. index starts at the number of files in the loader's
 * group archiveId, or 0 without a loader, and bounds iteration.
 */
public final class EntryList implements Iterable
{
	public final CacheIndex cache;

	public int index;

	public final Archive loader;

	public final int archiveId;

	public EntryList(int index, CacheGroup loader)
	{
		this.index = loader != null ? loader.getGroupFileCount(index) : 0;
		this.cache = new CacheIndex(64, 64);
		this.loader = loader;
		this.archiveId = index;
	}

	public final IndexedValue readValue(PacketBuffer buffer)
	{
		int id = buffer.readUnsignedShort();
		DataHolder varType = this.getVarType(id);
		IndexedValue value = new IndexedValue(id);
		// Relies on the definition having set source through key 2. A definition without key 2
		// leaves source null.
		Class type = varType.source.type;

		if (type == Integer.class)
		{
			value.value = buffer.readInt();
		}
		else if (type == Long.class)
		{
			value.value = buffer.readLong();
		}
		else if (type == String.class)
		{
			value.value = buffer.readStringNonNull();
		}
		else
		{
			if (!StorableValue.class.isAssignableFrom(type))
			{
				throw new IllegalStateException();
			}

			// a created instance is always rejected; only a failed instantiation returns the value
			try
			{
				if (type.newInstance() != null)
				{
					throw new ClassCastException();
				}
			}
			catch (InstantiationException | IllegalAccessException e)
			{
				return value;
			}

			throw new NullPointerException();
		}

		return value;
	}

	public final DataHolder getVarType(int rawKey)
	{
		DataHolder varType;

		// Lookup and load share one lock, so a second thread missing the same id finds the first
		// thread's entry.
		synchronized (this.cache)
		{
			varType = (DataHolder) this.cache.get(rawKey);

			if (varType == null)
			{
				varType = this.loadVarType(rawKey);
				this.cache.put(varType, rawKey, 1);
			}
		}

		return varType;
	}

	public final DataHolder loadVarType(int rawKey)
	{
		byte[] file = this.loader.readFile(this.archiveId, rawKey);
		DataHolder holder = new DataHolder();

		// A missing file gives a DataHolder with no fields set.
		if (file != null)
		{
			PacketBuffer buffer = new PacketBuffer(file);

			while (true)
			{
				int opcode = buffer.readUnsignedByte();

				if (opcode == 0)
				{
					break;
				}

				// The opcode is matched against the four Rate constants. An opcode with no match
				// reads nothing more, and the loop moves on to the next byte.
				Rate key = (Rate) ComponentLookup.findById(new Rate[]{Rate.SLOW, Rate.FAST, Rate.NORMAL, Rate.MEDIUM}, opcode);

				if (key != null)
				{
					switch (key.id)
					{
						// Key 0 carries a string that is read and dropped. Key 3 reads a byte
						// whose Slot2 lookup is not kept.
						case 0:
							buffer.readStringNonNull();
							break;
						case 2:
							int typeId = buffer.readUnsignedByte();
							holder.source = ProtocolTable.TABLE[typeId];

							if (holder.source == null)
							{
								throw new IllegalStateException(Stepper.concat("Unknown ScriptVarType ID in VarType.decode: ", typeId, ""));
							}

							break;
						case 3:
							ComponentLookup.findById(new Slot2[]{Slot2.ZERO, Slot2.TWO, Slot2.ONE, Slot2.MINUS_ONE}, buffer.readUnsignedByte());
							break;
						default:
							throw new IllegalStateException("Unrecognised VarTypeEncodingKey - " + key);
					}
				}
			}
		}

		return holder;
	}

	@Override
	public final Iterator iterator()
	{
		return new EntryIterator(this);
	}
}
