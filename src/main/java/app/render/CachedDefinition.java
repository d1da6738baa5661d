/*
 * Loads a definition by file id through a 64-entry LRU cache. On a miss it reads file 34/fileId
 * from the config archive and parses opcodes until 0, where opcode 249 fills extraData. The result
 * is cached even when the file is absent, so the archive is not read again for that id.
 */
package app.render;

public final class CachedDefinition extends LinkedNode2 {
	public NodeHashTable extraData;
	public static final LruCache cache;
	public int fileId;

	static {
		cache = new LruCache(64);
	}

	public static CachedDefinition load(int fileId) {
		LruCache cache = CachedDefinition.cache;
		CachedDefinition definition = (CachedDefinition)cache.get((long)fileId);
		if(definition == null) {

			byte[] data = Game.configArchive.getFile(34, fileId);
			definition = new CachedDefinition();
			definition.fileId = -1;

			if(data != null) {
				int opcode;

				PacketBuffer buffer = new PacketBuffer(data);

				while((opcode = buffer.readUnsignedByte()) != 0) {
					if(opcode == 249) {
						definition.extraData = Game.readParams(buffer, definition.extraData);
					}
				}
			}

			cache.put(definition, (long)fileId);
		}

		if(definition.fileId == -1) {
			definition.fileId = fileId;
		}

		return definition;
	}
}
