/*
 * Loads definitions by id, first from the shared 64-entry cache and otherwise by decoding the
 * loader's file for (8, id) as an opcode stream. Each opcode byte selects a field to read, and
 * opcode 0 ends the stream. The result is cached under the id, including the default definition
 * built when no data exists.
 */
package app.render;

public final class ObjectDefinition extends LinkedNode2 {

	public static final LruCache cache = new LruCache(64);

	public static CacheGroup loader;

	public char firstChar;

	public char secondChar;

	public String name;

	public int intParam;

	public long longParam;

	public int[] keys;

	public String[] stringValues;

	public long[] longValues;

	public int[] intValues;

	public int arrayLength;

	public TypedArray2 firstLink;

	public TypedArray2 secondLink;

	public static ObjectDefinition load(int id) {
		long key = id;
		ObjectDefinition definition = (ObjectDefinition) cache.get(key);
		if (definition != null) {
			return definition;
		} else {
			byte[] data = loader.getFile(8, id);
			definition = new ObjectDefinition();
			// These defaults stay when data is missing or lacks the matching opcodes: the name is
			// the text "null" and there are no table entries.
			definition.name = "null";
			definition.arrayLength = 0;
			if (data != null) {
				PacketBuffer buffer = new PacketBuffer(data);

				while (true) {
					// Unknown opcodes read nothing more, so the next byte is taken as the next
					// opcode.
					int opcode = buffer.readUnsignedByte();
					if (opcode == 0) {
						break;
					}

					if (opcode == 1) {
						definition.firstChar = (char) buffer.readUnsignedByte();
					} else if (opcode == 2) {
						definition.secondChar = (char) buffer.readUnsignedByte();
					} else if (opcode == 3) {
						definition.name = buffer.readString();
					} else if (opcode == 4) {
						definition.intParam = buffer.readInt();
					} else if (opcode == 8) {
						definition.longParam = buffer.readLong();
					} else if (opcode == 5) {
						// Opcodes 5, 7 and 6 each replace keys and arrayLength, and only the last
						// one read matches keys. For example, opcode 5 with three entries followed
						// by opcode 6 with two leaves keys of length 2 and stringValues of length
						// 3.
						definition.arrayLength = buffer.readUnsignedShort();
						definition.keys = new int[definition.arrayLength];
						definition.stringValues = new String[definition.arrayLength];
						for (int i = 0; i < definition.arrayLength; i++) {
							definition.keys[i] = buffer.readInt();
							definition.stringValues[i] = buffer.readString();
						}
					} else if (opcode == 7) {
						definition.arrayLength = buffer.readUnsignedShort();
						definition.keys = new int[definition.arrayLength];
						definition.longValues = new long[definition.arrayLength];
						for (int i = 0; i < definition.arrayLength; i++) {
							definition.keys[i] = buffer.readInt();
							definition.longValues[i] = buffer.readLong();
						}
					} else if (opcode == 6) {
						definition.arrayLength = buffer.readUnsignedShort();
						definition.keys = new int[definition.arrayLength];
						definition.intValues = new int[definition.arrayLength];
						for (int i = 0; i < definition.arrayLength; i++) {
							definition.keys[i] = buffer.readInt();
							definition.intValues[i] = buffer.readInt();
						}
					}
				}
			}

			// Cached even when data was null, so a missing id is not fetched again until it is
			// evicted.
			cache.put(definition, key);
			return definition;
		}
	}

}
