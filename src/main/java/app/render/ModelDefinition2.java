/*
 * Loads body kits lazily. setLoaders must run first to set the archives and the kit count. load
 * then checks the LRU cache; on a miss it reads file id of group 3 from the config archive,
 * decodes the opcodes into fields, and caches the result. A kit is cached even when it has no
 * data. Decoded kits give the model ids, swaps and head models that a look is built from.
 */
package app.render;

/**
 * A body kit: the models of one body part (hair, torso, legs...) that a player look wears in a
 * slot without an item, with its colour and texture swaps. Decoded from group 3 of the config
 * archive and cached by id. The opcode layout is inferred from the callers.
 */
public final class ModelDefinition2 extends LinkedNode2 {
	/** The config archive the kits are read from, and the model archive of their meshes. */
	public static Archive definitionArchive;
	public static Archive secondaryArchive;
	/** The number of kits, set by setLoaders. */
	public static int count;
	public static final LruCache cache = new LruCache(64);

	/** The body part: 0 to 6 for gender 0, 7 to 13 for gender 1. */
	public int category = -1;
	/** The meshes merged into the body model; null for none. */
	public int[] modelIds;
	/** The face colours replaced: texturesSrc[i] becomes texturesDst[i]. */
	public short[] texturesSrc;
	public short[] texturesDst;
	/** The face textures replaced: colorsDst[i] becomes colorsSrc[i]. */
	public short[] colorsDst;
	public short[] colorsSrc;
	/** The five meshes of the chat head; -1 for none. */
	public int[] headModels = {-1, -1, -1, -1, -1};
	/** Set for kits that the look editor does not offer; findSlot skips them. */
	public boolean solid;

	/** Sets the archives and reads the kit count from group 3. */
	public static void setLoaders(Archive configs, Archive models) {
		definitionArchive = configs;
		secondaryArchive = models;
		// count is only set here, so it stays 0 until setLoaders runs.
		count = configs.getFileCount(3);
	}

	/** Returns the kit, decoding and caching it on first use; a kit with no data has the defaults. */
	public static ModelDefinition2 load(int id) {
		ModelDefinition2 kit = (ModelDefinition2) cache.get((long) id);
		if (kit == null) {
			// Must follow setLoaders, since definitionArchive is null before it.
			byte[] data = definitionArchive.getFile(3, id);
			kit = new ModelDefinition2();
			if (data != null) {
				kit.decode(new PacketBuffer(data));
			}
			// Cached even when data is null, so a missing kit is not looked up again while it
			// stays in the 64-entry cache.
			cache.put(kit, (long) id);
		}
		return kit;
	}

	/**
	 * Opcode stream ending at 0: 1 category byte; 2 a count byte and that many model shorts;
	 * 3 solid; 40 and 41 a count byte and that many from/to short pairs of colours and textures;
	 * 60 to 64 one head model short each.
	 */
	public final void decode(PacketBuffer buffer) {
		// Unknown opcodes read nothing, so the next byte is taken as another opcode. The stream
		// must end with a 0.
		while (true) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) {
				return;
			}
			if (opcode == 1) {
				this.category = buffer.readUnsignedByte();
			} else if (opcode == 2) {
				int length = buffer.readUnsignedByte();
				// A repeated opcode 2 replaces the earlier list instead of adding to it.
				this.modelIds = new int[length];
				for (int i = 0; i < length; i++) {
					this.modelIds[i] = buffer.readUnsignedShort();
				}
			} else if (opcode == 3) {
				this.solid = true;
			} else if (opcode == 40) {
				int length = buffer.readUnsignedByte();
				this.texturesSrc = new short[length];
				this.texturesDst = new short[length];
				for (int i = 0; i < length; i++) {
					// Read as unsigned and then cast to short, so values of 32768 and up are
					// stored as negative shorts. For example, 40000 becomes -25536.
					this.texturesSrc[i] = (short) buffer.readUnsignedShort();
					this.texturesDst[i] = (short) buffer.readUnsignedShort();
				}
			} else if (opcode == 41) {
				int length = buffer.readUnsignedByte();
				this.colorsDst = new short[length];
				this.colorsSrc = new short[length];
				for (int i = 0; i < length; i++) {
					this.colorsDst[i] = (short) buffer.readUnsignedShort();
					this.colorsSrc[i] = (short) buffer.readUnsignedShort();
				}
			} else if (opcode >= 60 && opcode < 65) {
				// Subtracting 60 maps opcodes 60..64 onto slots 0..4 of headModels.
				this.headModels[opcode - 60] = buffer.readUnsignedShort();
			}
		}
	}
}
