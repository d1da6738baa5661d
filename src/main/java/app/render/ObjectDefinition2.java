/*
 * Loads, caches and builds models for object definitions. getDefinition fetches a record from
 * archiveStore, fills in defaults, decodes the opcode stream, derives the missing sizes and stores
 * the result in definitionCache. setLoaders must supply both archives before any lookup or model
 * build. buildModel and getRawModel first redirect through resolveAlternate when alternate ids
 * exist; buildRawModel then assembles parts from textureStore and applies colour and texture
 * swaps. buildModel lights the raw data, keeps the lit Model in modelCache, and finishes it with
 * up to two animation definitions and an optional scale.
 */
package app.render;

import app.holder.DataHolder;
import app.holder.Location;
import app.util.Definable;
import app.map.region.ComponentLookup;
import app.map.region.FontDefaults;
import app.map.region.MenuActionHandler;
import app.map.region.SortKey;

public final class ObjectDefinition2 extends LinkedNode2 implements Definable {
	/**
	 * Archive that buildRawModel reads model parts from; assigned by setLoaders.
	 */
	public static Archive textureStore;
	/**
	 * Decoded definitions keyed by id widened to long; created with capacity 64.
	 */
	public static final LruCache definitionCache;
	/**
	 * Lit models keyed by the id in the low bits ORed with the options variant shifted left by 16;
	 * created with capacity 50.
	 */
	public static final LruCache modelCache;
	/**
	 * Archive that getDefinition reads records from, group 9 with the id as file; assigned by
	 * setLoaders.
	 */
	public static Archive archiveStore;
	public boolean clipped;
	public boolean showOnMinimap;
	public boolean clickable;
	/**
	 * Opcode 40 fills recolorFrom together with retextureTo, and opcode 41 fills retextureFrom
	 * together with recolorTo. buildRawModel pairs them the same way, so each array is read only
	 * beside its partner from the same opcode.
	 */
	public short[] recolorFrom;
	public short[] recolorTo;
	public short[] retextureFrom;
	public short[] retextureTo;
	/**
	 * Candidate ids for resolveAlternate. The final slot holds the fallback, and -1 in any slot
	 * means no definition.
	 */
	public int[] alternateIds;
	public int id;
	public String name;
	/**
	 * Size from which shadowRadius and zoom are derived when their opcodes are absent; defaults to
	 * 1.
	 */
	public int sizeScale;
	public int[] modelIds;
	public int[] textureIds;
	public int modelOffsetX;
	public int modelOffsetY;
	public int modelOffsetZ;
	public int modelWidth;
	public int modelHeight;
	public int modelDepth;
	public int modelPitch;
	public int clipMinX;
	public int clipMinY;
	public int clipMaxX;
	public int clipMaxY;
	public int boxMinX;
	public int boxMinY;
	public int boxMaxX;
	public int boxMaxY;
	public int offsetX;
	public int offsetY;
	public boolean lowPriority;
	public boolean ambientLit;
	public boolean hollow;
	public int ambientSoundId;
	public int fogColor;
	public boolean isTransparent;
	public boolean smoothShading;
	public NodeHashTable animationEffect;
	public int shadow;
	public int shadowRadius;
	/**
	 * Index of the state that drives resolveAlternate. -1, also stored when 65535 is read, means
	 * unused, and varbitIndex is checked before varpIndex.
	 */
	public int varbitIndex;
	public int varpIndex;
	public int rotation;
	public int[] boneIds;
	public short[] boneWeights;
	public Location frameData;
	public TextRange boneData;
	public DataHolder extraInfo;
	/**
	 * Scale applied at the end of buildModel. 128 on both leaves the model unscaled, and scaleX is
	 * reused for the z axis.
	 */
	public int scaleX;
	public int scaleY;
	public MenuActionHandler renderType;
	/**
	 * Six values, set one by one by opcodes 74 to 79; each defaults to 1.
	 */
	public int[] sizeOffsets;
	/**
	 * The radius the npc takes on screen, and whether it walks faster the further behind its path
	 * it is. Opcodes 19 and 20 set them; the layout is inferred from the callers.
	 */
	public int zoom;
	public boolean variableSpeed;

	static {
		definitionCache = new LruCache(64);
		modelCache = new LruCache(50);
	}

	/**
	 * Returns the cached definition or decodes one. When the record is missing (null data), the
	 * result holds only the defaults and is cached like any other.
	 */
	public static ObjectDefinition2 getDefinition(int objId) {
		ObjectDefinition2 result;
		ObjectDefinition2 definition = (ObjectDefinition2) ObjectDefinition2.definitionCache.get(((long) objId));
		if (definition != null) {
			result = definition;
		} else {
			byte[] data = ObjectDefinition2.archiveStore.getFile(9, objId);
			definition = new ObjectDefinition2();
			// These defaults stand for any opcode the record leaves out; -1 marks fields that are
			// unset.
			definition.name = "null";
			definition.sizeScale = 1;
			definition.modelOffsetX = -1;
			definition.modelOffsetY = -1;
			definition.modelOffsetZ = -1;
			definition.modelWidth = -1;
			definition.modelHeight = -1;
			definition.modelDepth = -1;
			definition.modelPitch = -1;
			definition.clipMinX = -1;
			definition.clipMinY = -1;
			definition.clipMaxX = -1;
			definition.clipMaxY = -1;
			definition.boxMinX = -1;
			definition.boxMinY = -1;
			definition.boxMaxX = -1;
			definition.boxMaxY = -1;
			definition.clipped = false;
			definition.showOnMinimap = true;
			definition.rotation = -1;
			definition.scaleX = 128;
			definition.scaleY = 128;
			definition.offsetX = 0;
			definition.offsetY = 0;
			definition.shadow = 32;
			definition.varbitIndex = -1;
			definition.varpIndex = -1;
			definition.clickable = true;
			definition.ambientLit = true;
			definition.hollow = false;
			definition.lowPriority = false;
			definition.ambientSoundId = -1;
			definition.sizeOffsets = new int[] { 1, 1, 1, 1, 1, 1 };
			definition.boneIds = null;
			definition.boneWeights = null;
			definition.shadowRadius = -1;
			definition.isTransparent = false;
			definition.fogColor = 39188;
			definition.smoothShading = true;
			definition.zoom = -1;
			definition.variableSpeed = true;
			definition.frameData = new Location();
			definition.boneData = new TextRange();
			definition.renderType = MenuActionHandler.ACTION_4;
			definition.extraInfo = new DataHolder(8);
			definition.id = objId;
			if (data != null) {
				PacketBuffer buffer = new PacketBuffer(data);
				// Opcode-driven decoding; opcode 0 ends the definition, unknown opcodes are skipped
				while (true) {
					int opcode = buffer.readUnsignedByte();
					if (opcode == 0) {
						break;
					}

					// The locals alias the definition's own objects, so writes through them land
					// in the definition.
					TextRange boneData = definition.boneData;
					int[] sizeOffsets = definition.sizeOffsets;
					Location frameData = definition.frameData;
					// A count byte, then count pairs of unsigned shorts: the first of each pair
					// goes into recolorFrom, the second into retextureTo.
					if (opcode == 40) {
						int count = buffer.readUnsignedByte();
						definition.recolorFrom = new short[count];
						definition.retextureTo = new short[count];
						int index = 0;
						while (index < count) {
							definition.recolorFrom[index] = ((short) buffer.readUnsignedShort());
							definition.retextureTo[index] = ((short) buffer.readUnsignedShort());
							++index;
						}
					} else if (opcode == 41) {
						int count = buffer.readUnsignedByte();
						definition.retextureFrom = new short[count];
						definition.recolorTo = new short[count];
						int index = 0;
						while (index < count) {
							definition.retextureFrom[index] = ((short) buffer.readUnsignedShort());
							definition.recolorTo[index] = ((short) buffer.readUnsignedShort());
							++index;
						}
					} else if (opcode == 107) {
						definition.clickable = false;
					} else if (opcode == 130) {
						definition.clipped = true;
					} else if (opcode == 249) {
						// Game.readParams is given the current table, so a repeated opcode 249
						// passes in the earlier result.
						definition.animationEffect = Game.readParams(buffer, definition.animationEffect);
					} else if (opcode == 2) {
						definition.name = buffer.readString();
					} else if (opcode == 93) {
						definition.showOnMinimap = false;
					} else if (opcode == 95) {
						definition.rotation = buffer.readUnsignedShort();
					} else if (opcode == 61) {
						// A count byte, then count four-byte ids. These are the parts buildModel
						// uses; opcode 62 fills textureIds, which getRawModel uses.
						int count = buffer.readUnsignedByte();
						definition.modelIds = new int[count];
						int index = 0;
						while (index < count) {
							definition.modelIds[index] = buffer.readInt();
							++index;
						}
					} else if (opcode == 62) {
						int count = buffer.readUnsignedByte();
						definition.textureIds = new int[count];
						int index = 0;
						while (index < count) {
							definition.textureIds[index] = buffer.readInt();
							++index;
						}
					} else if (opcode == 148) {
						// baseX is read as a short, but baseY and baseZ are single bytes.
						frameData.baseX = buffer.readUnsignedShort();
						frameData.baseY = buffer.readUnsignedByte();
						frameData.baseZ = buffer.readUnsignedByte();
					} else if (opcode == 149) {
						// frameData.fonts is cast to FontDefaults. Opcode 149 sets only the
						// tertiary entry, from an index into Easing.VALUES.
						FontDefaults fonts = (FontDefaults) frameData.fonts;
						int easingIndex = buffer.readUnsignedByte();
						fonts.tertiaryFont = (Easing.VALUES[easingIndex]);
					} else if (opcode == 150) {
						// Two groups follow in order, each an easing index byte then a width
						// short: first the primary, then the secondary.
						FontDefaults fonts = (FontDefaults) frameData.fonts;
						int easingIndex = buffer.readUnsignedByte();
						Easing primary = Easing.VALUES[easingIndex];
						int primaryWidth = buffer.readUnsignedShort();
						fonts.primaryFont = primary;
						fonts.primaryWidth = primaryWidth;
						FontDefaults secondFonts = (FontDefaults) frameData.fonts;
						Easing secondary = Easing.VALUES[buffer.readUnsignedByte()];
						int secondaryWidth = buffer.readUnsignedShort();
						secondFonts.secondaryFont = secondary;
						secondFonts.secondaryWidth = secondaryWidth;
					} else if (opcode == 151) {
						// The byte read is resolved through ComponentLookup.findById against three
						// SortKey values, listed as SECOND, THIRD, FIRST.
						frameData.sortKey = ((SortKey) 
							ComponentLookup.findById(
								new SortKey[] { 
									SortKey.SECOND, 
									SortKey.THIRD, 
									SortKey.FIRST 
								},
								buffer.readUnsignedByte()));
					} else if (opcode == 152) {
						// This also overwrites baseY and baseZ from opcode 148, so
						// whichever opcode comes last wins.
						boneData.start = buffer.readUnsignedShort();
						boneData.end = buffer.readUnsignedShort();
						frameData.baseY = buffer.readUnsignedByte();
						frameData.baseZ = buffer.readUnsignedByte();
						// A count byte, then that many unsigned shorts, fill a new int array in
						// boneData.source.
						int count = buffer.readUnsignedByte();
						boneData.source = new int[count];
						int index = 0;
						while (index < count) {
							((int[]) boneData.source)[index] = buffer.readUnsignedShort();
							++index;
						}
					} else if (opcode >= 30 && opcode <= 34 || opcode == 251 || opcode == 252 || opcode == 253) {
						// Opcodes 30 to 34 and 251 to 253 are decoded by extraInfo, which is also
						// passed 251, 252 and 253 as arguments.
						definition.extraInfo.readEntry(buffer, opcode, 251, 252, 253);
					} else if (opcode == 12) {
						definition.sizeScale = buffer.readUnsignedByte();
					} else if (opcode == 13) {
						definition.modelOffsetX = buffer.readUnsignedShort();
					} else if (opcode == 14) {
						definition.modelWidth = buffer.readUnsignedShort();
					} else if (opcode == 15) {
						definition.modelOffsetY = buffer.readUnsignedShort();
					} else if (opcode == 16) {
						definition.modelOffsetZ = buffer.readUnsignedShort();
					} else if (opcode == 17) {
						// Opcode 17 also writes modelWidth, so between 14 and 17 the later opcode
						// wins; height, depth and pitch follow.
						definition.modelWidth = buffer.readUnsignedShort();
						definition.modelHeight = buffer.readUnsignedShort();
						definition.modelDepth = buffer.readUnsignedShort();
						definition.modelPitch = buffer.readUnsignedShort();
					} else if (opcode == 18) {
						// The short is consumed only to keep the stream position; its value is
						// dropped.
						buffer.readUnsignedShort();
					} else if (opcode == 19) {
						definition.variableSpeed = false;
					} else if (opcode == 20) {
						definition.zoom = buffer.readUnsignedShort();
					} else if (opcode == 74) {
						sizeOffsets[0] = buffer.readUnsignedShort();
					} else if (opcode == 75) {
						sizeOffsets[1] = buffer.readUnsignedShort();
					} else if (opcode == 76) {
						sizeOffsets[2] = buffer.readUnsignedShort();
					} else if (opcode == 77) {
						sizeOffsets[3] = buffer.readUnsignedShort();
					} else if (opcode == 78) {
						sizeOffsets[4] = buffer.readUnsignedShort();
					} else if (opcode == 79) {
						sizeOffsets[5] = buffer.readUnsignedShort();
					} else if (opcode == 97) {
						definition.scaleX = buffer.readUnsignedShort();
					} else if (opcode == 98) {
						definition.scaleY = buffer.readUnsignedShort();
					} else if (opcode == 99) {
						definition.renderType = MenuActionHandler.ACTION_3;
					} else if (opcode == 100) {
						// Signed bytes, so each offset lies between -128 and 127; buildModel turns
						// them into lighting inputs.
						definition.offsetX = buffer.readByte();
					} else if (opcode == 101) {
						definition.offsetY = buffer.readByte();
					} else if (opcode == 102) {
						// Bit mask of present bone slots; the highest set bit gives the slot count
						int mask = buffer.readUnsignedByte();
						// count becomes the bit length of mask. For example, mask 5 (binary 101)
						// gives 3 slots: slots 0 and 2 are read and slot 1 is set to -1.
						int count = 0;
						int bits = mask;
						while (bits != 0) {
							++count;
							bits >>= 1;
						}
						definition.boneIds = new int[count];
						definition.boneWeights = new short[count];
						int index = 0;
						while (index < count) {
							// Absent slots get -1 for both id and weight and use no bytes.
							if ((mask & 1 << index) == 0) {
								definition.boneIds[index] = -1;
								definition.boneWeights[index] = -1;
							} else {
								definition.boneIds[index] 
									= buffer.readSmartSignedInt();
								definition.boneWeights[index] 
									= ((short) buffer.readSmartShortOffset());
							}
							++index;
						}
					} else if (opcode == 103) {
						definition.shadow = buffer.readUnsignedShort();
					} else if (opcode == 106 || opcode == 118) {
						// Opcodes 106 and 118 share a layout; 118 adds a fallback short after the
						// two indices.
						definition.varbitIndex = buffer.readUnsignedShort();
						if (definition.varbitIndex == 65535) {
							definition.varbitIndex = -1;
						}

						definition.varpIndex = buffer.readUnsignedShort();
						if (definition.varpIndex == 65535) {
							definition.varpIndex = -1;
						}

						int fallback = -1;
						if (opcode == 118) {
							fallback = buffer.readUnsignedShort();
							if (fallback == 65535) {
								fallback = -1;
							}
						}

						// count + 1 ids are read into slots 0 to count, and the extra slot takes
						// the fallback. For example, count 2 gives an array of 4, with ids in
						// slots 0 to 2 and the fallback in slot 3, which is -1 for opcode 106.
						int count = buffer.readUnsignedByte();
						definition.alternateIds = new int[count + 2];

						int index = 0;
						while (index <= count) {
							definition.alternateIds[index] 
								= buffer.readUnsignedShort();
							if (definition.alternateIds[index] 
								== 65535) {
								definition.alternateIds[index] = -1;
							}
							++index;
						}

						definition.alternateIds[count + 1] = fallback;
					} else if (opcode == 109) {
						definition.ambientLit = false;
					} else if (opcode == 111) {
						definition.renderType = MenuActionHandler.ACTION_5;
					} else if (opcode == 114) {
						definition.clipMinX = buffer.readUnsignedShort();
					} else if (opcode == 115) {
						definition.clipMinX = buffer.readUnsignedShort();
						definition.clipMinY = buffer.readUnsignedShort();
						definition.clipMaxX = buffer.readUnsignedShort();
						definition.clipMaxY = buffer.readUnsignedShort();
					} else if (opcode == 116) {
						definition.boxMinX = buffer.readUnsignedShort();
					} else if (opcode == 117) {
						definition.boxMinX = buffer.readUnsignedShort();
						definition.boxMinY = buffer.readUnsignedShort();
						definition.boxMaxX = buffer.readUnsignedShort();
						definition.boxMaxY = buffer.readUnsignedShort();
					} else if (opcode == 122) {
						definition.hollow = true;
					} else if (opcode == 123) {
						definition.lowPriority = true;
					} else if (opcode == 124) {
						definition.ambientSoundId = buffer.readUnsignedShort();
					} else if (opcode == 126) {
						definition.shadowRadius = buffer.readUnsignedShort();
					} else if (opcode == 145) {
						definition.isTransparent = true;
					} else if (opcode == 146) {
						definition.fogColor = buffer.readUnsignedShort();
					} else if (opcode == 147) {
						definition.smoothShading = false;
					}
				}
			}

			// Example: sizeScale 1 gives 1 * 128 * 0.4 = 51.2, truncated to 51, and sizeScale 3
			// gives 153.6, truncated to 153.
			if (definition.shadowRadius == -1) {
				definition.shadowRadius = ((int) (((float) definition.sizeScale) * 128.0f * 0.4f));
			}
			// Without opcode 20 the radius follows the size, as a player's does.
			if (definition.zoom == -1) {
				definition.zoom = ((int) (((float) definition.sizeScale) * 128.0f * 0.4f));
			}

			// The definition is cached after this step, so later lookups see the derived radius
			// and zoom.
			ObjectDefinition2.definitionCache.put(definition, ((long) objId));
			result = definition;
		}

		return result;
	}

	/**
	 * Must run before getDefinition or any model build. The first argument backs definition
	 * records, the second backs model parts.
	 */
	public static void setLoaders(CacheGroup loaderService, CacheGroup pixFontsLoaders) {
		ObjectDefinition2.archiveStore = loaderService;
		ObjectDefinition2.textureStore = pixFontsLoaders;
	}

	/**
	 * Returns null when the alternate resolves to no definition or when any part is not yet
	 * available, so callers must handle null.
	 */
	public Model buildModel(ObjectDefinition4 first, int firstFrame, ObjectDefinition4 second, int secondFrame, ModelOptions options) {
		if (this.alternateIds != null) {
			ObjectDefinition2 alternate = this.resolveAlternate();
			return alternate == null ? null : alternate.buildModel(first, firstFrame, second, secondFrame, options);
		}

		// Example key: id 5 with variant 2 gives 5 | (2 << 16) = 131077; with null options the key
		// is the id alone.
		Model model = (Model) ObjectDefinition2.modelCache.get(((long) this.id) | (options != null ? options.variant << 16 : 0));
		if (model == null) {
			ModelData2 raw = this.buildRawModel(this.modelIds, options);
			if (raw == null) {
				return null;
			}

			// Lighting inputs come from offsetX and offsetY: both 0 give 64 and 850, and offsetY
			// 10 raises the second value to 900.
			model = raw.light(this.offsetX + 64, this.offsetY * 5 + 850, -30, -50, -30);
			ObjectDefinition2.modelCache.put(model, ((long) this.id) | (options != null ? options.variant 
				<< 16 : 0));
		}

		Model result;
		// With both animation definitions, renderModel combines them; with one, only that one is
		// used with its own frame; with none, copyToSecond(true) gives the result.
		if (first != null && second != null) {
			result = first.renderModel(model, firstFrame, second, secondFrame);
		} else if (first != null) {
			result = first.renderSingle(model, firstFrame);
		} else if (second != null) {
			result = second.renderSingle(model, secondFrame);
		} else {
			result = model.copyToSecond(true);
		}

		// The default 128 on both axes returns the result without scaling.
		if (this.scaleX == 128 && this.scaleY == 128) {
			return result;
		}

		result.scale(this.scaleX, this.scaleY, this.scaleX);
		return result;
	}

	/**
	 * Builds from textureIds (opcode 62) instead of modelIds, and neither lights nor caches the
	 * result.
	 */
	public ModelData2 getRawModel(ModelOptions options) {
		if (this.alternateIds != null) {
			ObjectDefinition2 alternate = this.resolveAlternate();
			return alternate == null ? null : alternate.getRawModel(options);
		}
		return this.buildRawModel(this.textureIds, options);
	}

	/**
	 * options.modelIds, when set, replaces the ids passed in.
	 */
	public ModelData2 buildRawModel(int[] ids, ModelOptions options) {
		if (options != null) {
			if (options.modelIds != null) {
				ids = options.modelIds;
			}
		}

		if (ids == null) {
			return null;
		}

		// Every id other than -1 is checked first, so nothing is loaded unless all parts are
		// available; one missing part returns null.
		int missing = 0;
		int index = 0;
		while (index < ids.length) {
			int modelId = ids[index];
			if (modelId != -1) {
				if (!ObjectDefinition2.textureStore.isAvailable(modelId, 0)) {
					missing = 1;
				}
			}

			++index;
		}

		if (missing != 0) {
			return null;
		}

		int count = ids.length;
		ModelData2[] parts = new ModelData2[count];
		int partIndex = 0;
		while (partIndex < ids.length) {
			parts[partIndex] 
				= ModelData2.loadFromArchive(ObjectDefinition2.textureStore, 
					ids[partIndex]);
			++partIndex;
		}

		// A single part is used as it is; more parts are merged into one ModelData2.
		ModelData2 merged = count == 1 ? parts[0] : null;
		if (merged == null) {
			merged = new ModelData2(parts, count);
		}

		if (this.recolorFrom != null) {
			short[] replacements = this.retextureTo;
			// An override array is indexed by the same positions as recolorFrom, so it needs at
			// least as many entries.
			if (options != null && options.recolorOverride != null) {
				replacements = options.recolorOverride;
			}

			int colorIndex = 0;
			while (colorIndex < this.recolorFrom.length) {
				merged.replaceFaceColor(this.recolorFrom[colorIndex], replacements[colorIndex]);
				++colorIndex;
			}
		}

		if (this.retextureFrom != null) {
			short[] replacements = this.recolorTo;
			if (options != null && options.retextureOverride != null) {
				replacements = options.retextureOverride;
			}

			int textureIndex = 0;
			while (textureIndex < this.retextureFrom.length) {
				merged.replaceFaceTexture(this.retextureFrom[textureIndex], 
					replacements[textureIndex]);
				++textureIndex;
			}
		}

		return merged;
	}

	// Picks the alternate definition selected by the current varbit or varp state; the last entry is the fallback
	public ObjectDefinition2 resolveAlternate() {
		// The varbit state comes from BitMasks.extractBits, otherwise the varp value from
		// BitMasks.bitsB. For example, with alternateIds of length 4, state 0 to 2 picks that
		// slot, while state 3 or more, or -1 when neither index is set, picks slot 3.
		int state = -1;
		if (this.varbitIndex != -1) {
			state = BitMasks.extractBits(this.varbitIndex);
		} else if (this.varpIndex != -1) {
			state = BitMasks.bitsB[this.varpIndex];
		}

		int alternateId;
		if (state >= 0 && state < this.alternateIds.length - 1) {
			alternateId = this.alternateIds[state];
		} else {
			alternateId = this.alternateIds[this.alternateIds.length - 1];
		}

		// A -1 id gives null, which buildModel and getRawModel return as no model.
		return alternateId == -1 ? null : ObjectDefinition2.getDefinition(alternateId);
	}
}
