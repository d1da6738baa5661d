/*
 * Describes how an entity looks as twelve equipment slots, five body colours, a gender and
 * optional per-slot shape states, and turns that into a lit, cached, animated Model. init fills
 * any missing slot array with default kits, then updateCrc hashes these fields into crc, which
 * keys the shared model cache. equipItem, setGender and refresh all end by recomputing the CRC,
 * which evicts the model stored under the old one. createModel looks the key up, builds the model
 * from kit and item archives when it is absent, and applies animation frames last. getHashId maps
 * the same key to a small id that is reused.
 */
package app.render;

import java.util.Arrays;

import crypto.FriendList;

public final class PlayerLook
{

	/**
	 * The current CRC of the look.
	 */
	public long crc;
	/**
	 * Worn item and kit ids.
	 */
	public int[] equipment;
	/**
	 * Default kit ids.
	 */
	public int[] baseEquipment;
	/**
	 * Body colour indices.
	 */
	public int[] colors;
	/**
	 * When not -1, createModel builds the model from this definition instead of the slots, and
	 * getHashId keys on it instead of the CRC.
	 */
	public int npcTransformId;
	/**
	 * A value of 1 selects the second set of kit categories and item model ids; any other value
	 * selects the first set.
	 */
	public int gender = 0;
	/**
	 * Optional overrides indexed like equipment. They can replace an item's first model id, and
	 * they are fed into the CRC.
	 */
	public ShapeState[] shapeStates;

	public PlayerLook() {
	}

	/**
	 * Serves as a cache to prevent {@link #createModel(ObjectDefinition4, int, ObjectDefinition4, int)} thrashing.
	 */
	public static final LruCache modelCache = new LruCache(260);

	/**
	 * Maps look keys to their hash ids.
	 */
	public static final FriendList hashCache = new FriendList(16, 2);

	/**
	 * The next unique hash identifier.
	 */
	public static int nextHashId = 0;

	/**
	 * The CRC of the last model that was cached.
	 */
	public long cachedKey;
	/**
	 * Forces the model cached under the previous CRC to be evicted when the CRC is recomputed.
	 */
	public boolean dirty = false;
	public int variant = -1;

	/**
	 * Retrieves the default kit for the specified body part and stores it in its slot.
	 */
	public static void findSlot(int gender, int bodyPart, int[] slots) {
		// Takes the first non-solid kit whose category is bodyPart, or bodyPart + 7 when gender is
		// 1, and stores it as kitId + 256 in the slot Game.slotForBodyPart gives. With no match,
		// the slot is left unchanged.
		for(int kitId = 0; kitId < ModelDefinition2.count; ++kitId) {
			ModelDefinition2 kit = ModelDefinition2.load(kitId);
			if(kit != null && !kit.solid && (gender == 1?kit.category == bodyPart + 7:kit.category == bodyPart)) {
				int slot = Game.slotForBodyPart(bodyPart);
				slots[slot] = kitId + 256;
				return;
			}
		}

	}

	/**
	 * Slot values encode their source: 256 to 2047 is a kit id plus 256, 2048 and up is an item id
	 * plus 2048, and lower values add nothing to the model. This tests for the kit range.
	 */
	public static boolean isItemId(int id) {
		return id >= 256 && id < 2048;
	}

	/**
	 * Builds the model of this look, or fetches it from the cache.
	 */
	public final Model createModel(ObjectDefinition4 primary, int primaryFrame, ObjectDefinition4 secondary, int secondaryFrame) {
		int transformId = this.npcTransformId;
		if(transformId != -1) {
			ObjectDefinition2 definition = ObjectDefinition2.getDefinition(transformId);
			return definition.buildModel(primary, primaryFrame, secondary, secondaryFrame, null);
		} else {
			long key = this.crc;
			int[] slots = this.equipment;
			// When the primary animation sets animPriority or rotation, slots 5 and 3 become
			// override + 1536 in a copy, so equipment is untouched. The difference from the old
			// slot value is XORed into the key at bit 40 or 48, so each override gets its own
			// cache entry.
			if(primary != null) {
				if(primary.animPriority >= 0 || primary.rotation >= 0) {
					slots = new int[12];
					System.arraycopy(this.equipment, 0, slots, 0, 12);
					int override;
					if(primary.animPriority >= 0) {
						override = primary.animPriority;
						key ^= (long)(override - this.equipment[5]) << 40;
						slots[5] = override + 1536;
					}

					if(primary.rotation >= 0) {
						override = primary.rotation;
						key ^= (long)(override - this.equipment[3]) << 48;
						slots[3] = override + 1536;
					}
				}
			}

			// On a cache miss, every archive file the slots need is checked first. A single file
			// that is not ready marks the look as missing.
			Model model = (Model)modelCache.get(key);
			if(model == null) {
				boolean missing = false;

				for(int slot = 0; slot < 12; ++slot) {
					int id = slots[slot];
					if(isItemId(id)) {
						ModelDefinition2 kit = ModelDefinition2.load(id - 256);
						if(kit != null) {
							boolean ready = true;
							if(kit.modelIds != null) {
								for(int index = 0; index < kit.modelIds.length; ++index) {
									if(!ModelDefinition2.secondaryArchive.isFileReady(kit.modelIds[index], 0)) {
										ready = false;
									}
								}
							}

							if(!ready) {
								missing = true;
							}
						}
					}

					if(id >= 2048) {
						ShapeState state = null;
						if(this.shapeStates != null) {
							state = this.shapeStates[slot];
						}

						ItemDefinition item = ItemDefinition.getDefinition(id - 2048);
						int gender = this.gender;
						int firstModel = item.maleModelId;
						int secondModel = item.femaleModelId;
						int thirdModel = item.femaleHatModelId;
						if(gender == 1) {
							firstModel = item.femaleModel2Id;
							secondModel = item.maleHatModelId;
							thirdModel = item.maleHeadModelId;
						}

						boolean overridden;
						// A shape state replaces only the first model id: startIndex for gender 0
						// and endIndex for gender 1, and only when that index is not -1.
						if(state != null && (gender == 0 && state.startIndex != -1 || gender == 1 && state.endIndex != -1)) {
							overridden = true;
						} else {
							overridden = false;
						}

						if(overridden) {
							if(gender == 0) {
								firstModel = state.startIndex;
							} else {
								firstModel = state.endIndex;
							}
						}

						boolean ready;
						if(firstModel == -1) {
							ready = true;
						} else {
							ready = ItemDefinition.modelArchive.isFileReady(firstModel, 0);
							if(secondModel != -1 && !ItemDefinition.modelArchive.isFileReady(secondModel, 0)) {
								ready = false;
							}

							if(thirdModel != -1 && !ItemDefinition.modelArchive.isFileReady(thirdModel, 0)) {
								ready = false;
							}
						}

						if(!ready) {
							missing = true;
						}
					}
				}

				// While files are loading, the model last built under cachedKey is shown instead.
				// It is not stored under the new key, so a later call tries the build again. With
				// cachedKey -1, or nothing cached under it, the method returns null.
				if(missing) {
					long fallbackKey = this.cachedKey;
					Model fallback;
					if(fallbackKey != -1L) {
						fallback = (Model)modelCache.get(fallbackKey);
					} else {
						fallback = model;
					}

					model = fallback;
					if(fallback == null) {
						return null; // Nothing can be rendered.
					}
				}
			}

			// Reached only on a cache miss with every file ready. Each slot adds at most one part,
			// so parts never holds more than twelve.
			if(model == null) {
				ModelData2[] parts = new ModelData2[12];
				int partCount = 0;

				for(int slot = 0; slot < 12; ++slot) {
					int id = slots[slot];
					if(isItemId(id)) {
						ModelDefinition2 kit = ModelDefinition2.load(id - 256);
						ModelData2 kitModel;
						if(kit != null && kit.modelIds != null) {
							int length = kit.modelIds.length;
							ModelData2[] kitParts = new ModelData2[length];

							for(int index = 0; index < kit.modelIds.length; ++index) {
								kitParts[index] = ModelData2.loadFromArchive(ModelDefinition2.secondaryArchive, kit.modelIds[index]);
							}

							if(length == 1) {
								kitModel = kitParts[0];
							} else {
								kitModel = new ModelData2(kitParts, length);
							}

							// Applies the kit's paired replacement arrays, matched index by index.
							if(kit.texturesSrc != null) {
								for(int index = 0; index < kit.texturesSrc.length; ++index) {
									kitModel.replaceFaceColor(kit.texturesSrc[index], kit.texturesDst[index]);
								}
							}

							if(kit.colorsDst != null) {
								for(int index = 0; index < kit.colorsDst.length; ++index) {
									kitModel.replaceFaceTexture(kit.colorsDst[index], kit.colorsSrc[index]);
								}
							}
						} else {
							kitModel = null;
						}

						if(kitModel != null) {
							parts[partCount] = kitModel;
							++partCount;
						}
					}

					if(id >= 2048) {
						ItemDefinition item = ItemDefinition.getDefinition(id - 2048);
						ShapeState state;
						if(this.shapeStates == null) {
							state = null;
						} else {
							state = this.shapeStates[slot];
						}

						int gender = this.gender;
						int firstModel = item.maleModelId;
						int secondModel = item.femaleModelId;
						int thirdModel = item.femaleHatModelId;
						if(gender == 1) {
							firstModel = item.femaleModel2Id;
							secondModel = item.maleHatModelId;
							thirdModel = item.maleHeadModelId;
						}

						if(state != null) {
							boolean overridden;
							if(gender == 0 && state.startIndex != -1 || gender == 1 && state.endIndex != -1) {
								overridden = true;
							} else {
								overridden = false;
							}

							if(overridden) {
								if(gender == 0) {
									firstModel = state.startIndex;
								} else {
									firstModel = state.endIndex;
								}
							}
						}

						ModelData2 itemModel;
						// An item whose first model id is -1 adds no part. Otherwise up to three
						// models are merged, shifted vertically by the offset for the gender, and
						// recoloured with the slot's shape state.
						if(firstModel == -1) {
							itemModel = null;
						} else {
							itemModel = ModelData2.loadFromArchive(ItemDefinition.modelArchive, firstModel);
							if(secondModel != -1) {
								ModelData2 second = ModelData2.loadFromArchive(ItemDefinition.modelArchive, secondModel);
								if(thirdModel != -1) {
									itemModel = new ModelData2(new ModelData2[] { itemModel, second, ModelData2.loadFromArchive(ItemDefinition.modelArchive, thirdModel) }, 3);
								} else {
									itemModel = new ModelData2(new ModelData2[] { itemModel, second }, 2);
								}
							}

							if(gender == 0 && item.maleModelOffset != 0) {
								itemModel.translate(0, item.maleModelOffset, 0);
							}

							if(gender == 1 && item.femaleModelOffset != 0) {
								itemModel.translate(0, item.femaleModelOffset, 0);
							}

							item.applyColours(itemModel, state);
						}

						if(itemModel != null) {
							parts[partCount] = itemModel;
							++partCount;
						}
					}
				}

				ModelData2 merged = new ModelData2(parts, partCount);

				// Each of the five colour indices picks a replacement from two palettes. An index
				// past a palette's length leaves that source colour unchanged.
				for(int part = 0; part < 5; ++part) {
					if(this.colors[part] < Game.colorPalettes[part].length) {
						merged.replaceFaceColor(Game.sourceColors[part], Game.colorPalettes[part][this.colors[part]]);
					}

					if(this.colors[part] < Game.colorPalettesAlt[part].length) {
						merged.replaceFaceColor(Game.sourceColorsAlt[part], Game.colorPalettesAlt[part][this.colors[part]]);
					}
				}

				// The lit model is cached under the key, including any animation overrides, and
				// that key becomes the fallback used while a later look's files load.
				model = merged.light(64, 850, -30, -50, -30);
				modelCache.put(model, key);
				this.cachedKey = key;
			}

			// Frames are applied after the cache step, so frame numbers never affect the key.
			// Whether both animations, one or neither are present decides which call renders the
			// result.
			if(primary == null && secondary == null) {
				return model.copyToSecond(true);
			} else if(primary != null && secondary != null) {
				return primary.renderModel(model, primaryFrame, secondary, secondaryFrame);
			} else if(primary != null) {
				return primary.renderSingle(model, primaryFrame);
			} else {
				return secondary.renderSingle(model, secondaryFrame);
			}
		}
	}

	/**
	 * Invokes {@link PlayerLook#init(int, int, int[], int[], int[])} with the current state.
	 */
	public final void refresh() {
		init(this.gender, this.npcTransformId, this.baseEquipment, this.equipment, this.colors);
	}

	/**
	 * Returns an {@link Integer} representation of the entity's attributes.
	 * <p>
	 * The key is the CRC, or the {@link #npcTransformId} with the upper 48 bits set when it is not {@code -1}.
	 * Each key that is not yet in the cache is given the next unique id.
	 */
	public final int getHashId() {
		long key = this.crc;

		int modelId = this.npcTransformId;

		// For modelId 5, OR-ing 5 with 0xFFFFFFFFFFFF shifted left by 16 gives the key
		// 0xFFFFFFFFFFFF0005.
		if(modelId != -1) {
			// Fills the upper 48 bits of the key with ones.
			key = modelId | 0xFFFF_FFFF_FFFFL << 16;
		}

		// The integer object to retrieve.
		Integer entityHash = (Integer) hashCache.get2(key);

		// If it doesn't exist, create it and add it.
		if(entityHash == null)
		{
			// Ids start at 0. After 65534 is handed out the counter reaches 65535 and the modulo
			// resets it to 0, so ids stay within 0 to 65534.
			entityHash = nextHashId++;

			// Cache the value for future usage.
			hashCache.put2(key, entityHash);

			// Wraps around at 65535.
			nextHashId %= 65535;
		}

		return entityHash;
	}

	public final void equipItem(int itemId) {
		// The definition's maleEquipAnimation is used as the slot index, and the item is stored
		// there as itemId + 2048. femaleEquipAnimation and lightness, when not -1, name further
		// slots that are set to 0. refresh then rehashes the look.
		ItemDefinition item = ItemDefinition.getDefinition(itemId);
		this.equipment[item.maleEquipAnimation] = itemId + 2048;
		if(item.femaleEquipAnimation != -1) {
			this.equipment[item.femaleEquipAnimation] = 0;
		}

		if(item.lightness != -1) {
			this.equipment[item.lightness] = 0;
		}

		this.refresh();
	}

	public final void init(int gender, int transformId, int[] baseSlots, int[] slots, int[] colors)
	{
		// A missing array becomes twelve zeros, with the slots for body parts 0 to 6 filled with
		// default kits for the given gender. All other slots stay 0.
		if(baseSlots == null) {
			baseSlots = new int[12];

			for(int bodyPart = 0; bodyPart < 7; ++bodyPart) {
				findSlot(gender, bodyPart, baseSlots);
			}
		}

		// If a default value is required, it will be created here.
		if(slots == null) {
			slots = new int[12];

			for(int bodyPart = 0; bodyPart < 7; ++bodyPart) {
				findSlot(gender, bodyPart, slots);
			}
		}

		// The arrays are kept by reference, so equipItem and setGender write into the caller's
		// arrays. colors is not checked and needs at least five entries, because updateCrc reads
		// indexes 0 to 4.
		this.baseEquipment = baseSlots;
		this.equipment = slots;
		this.colors = colors;
		this.gender = gender;
		this.npcTransformId = transformId;

		this.updateCrc();
	}

	public final void updateCrc() {
		long previous = this.crc;
		// Starts the CRC with all bits set.
		this.crc = -1L;

		int index;
		// Each slot value is fed in as four bytes, high byte first, and each shape-state value as
		// two bytes. Each colour and the gender contribute only their low byte. These fields are
		// all the cache key depends on.
		for(index = 0; index < 12; ++index) {
			this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)(this.equipment[index] >> 24)) & 255L)];
			this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)(this.equipment[index] >> 16)) & 255L)];
			this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)(this.equipment[index] >> 8)) & 255L)];
			this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)this.equipment[index]) & 255L)];
		}

		if(this.shapeStates != null) {
			for(index = 0; index < this.shapeStates.length; ++index) {
				if(this.shapeStates[index] != null) {
					int dataIndex;
					if(this.shapeStates[index].primaryData != null) {
						for(dataIndex = 0; dataIndex < this.shapeStates[index].primaryData.length; ++dataIndex) {
							this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)(this.shapeStates[index].primaryData[dataIndex] >> 8)) & 255L)];
							this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)this.shapeStates[index].primaryData[dataIndex]) & 255L)];
						}
					}

					if(this.shapeStates[index].secondaryData != null) {
						for(dataIndex = 0; dataIndex < this.shapeStates[index].secondaryData.length; ++dataIndex) {
							this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)(this.shapeStates[index].secondaryData[dataIndex] >> 8)) & 255L)];
							this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)this.shapeStates[index].secondaryData[dataIndex]) & 255L)];
						}
					}
				}
			}
		}

		for(index = 0; index < 5; ++index) {
			this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)this.colors[index]) & 255L)];
		}

		this.crc = this.crc >>> 8 ^ PacketBuffer.crc64Table[(int)((this.crc ^ (long)this.gender) & 255L)];

		// Evicts the model cached under the previous CRC if the CRC changed.
		if(previous != 0L && this.crc != previous || this.dirty) {
			// previous is 0 before the first computation, because crc starts at the field default,
			// so nothing is evicted then unless dirty is set. Eviction unlinks the node from both
			// of its lists and adds one free slot back to the cache.
			LruCache cache = modelCache;
			LinkedNode2 node = (LinkedNode2) cache.table.get(previous);
			if(node != null) {
				node.unlink();
				node.unlink2();
				cache.freeSlots++;
			}
		}
	}

	/**
	 * Switching to the reference gender turns every body-part slot holding a value from 1 to 2047
	 * back into its base kit. Switching away first sets slot 11 to 1, unless slot 0 holds an item
	 * whose femaleEquipAnimation or lightness is 11. It then replaces each such body-part value
	 * with the new gender's default kit. Slots holding items are kept in both cases.
	 */
	public final void setGender(int reference, int newGender) {
		boolean genderChanged = this.gender != newGender;
		this.gender = newGender;

		if(genderChanged) {
			if(newGender == reference) {
				// Restore the base kits when switching to the reference gender.
				for(int bodyPart = 0; bodyPart < 7; ++bodyPart) {
					int slot = Game.slotForBodyPart(bodyPart);
					int id = this.equipment[slot];
					if(id > 0 && id < 2048) {
						this.equipment[slot] = this.baseEquipment[slot];
					}
				}
			} else {
				// Item is equipped.
				if(this.equipment[0] >= 2048) {
					int itemId;

					if(this.equipment[0] >= 2048) {
						itemId = this.equipment[0] - 2048;

						ItemDefinition item = ItemDefinition.getDefinition(itemId);
						if(11 != item.femaleEquipAnimation && 11 != item.lightness) {
							this.equipment[11] = 1;
						}
					}
				} else {
					this.equipment[11] = 1;
				}

				for(int bodyPart = 0; bodyPart < 7; ++bodyPart) {
					int slot = Game.slotForBodyPart(bodyPart);
					int id = this.equipment[slot];
					if(id > 0 && id < 2048) {
						findSlot(newGender, bodyPart, this.equipment);
					}
				}
			}
		}

		this.refresh();
	}

	/**
	 * Copies each array so that slot changes on the new look do not reach other, while shape-state
	 * elements stay shared. shapeStates is set before init because updateCrc hashes it. A null
	 * other leaves every array null.
	 */
	public PlayerLook(PlayerLook other) {
		if(other != null) {
			int[] slotsCopy = Arrays.copyOf(other.equipment, other.equipment.length);
			int[] baseCopy = Arrays.copyOf(other.baseEquipment, other.baseEquipment.length);
			ShapeState[] statesCopy = other.shapeStates != null ? Arrays.copyOf(other.shapeStates, other.shapeStates.length) : null;
			int[] colorsCopy = Arrays.copyOf(other.colors, other.colors.length);
			int otherGender = other.gender;
			int transformId = other.npcTransformId;
			int otherVariant = other.variant;
			this.shapeStates = statesCopy;
			this.dirty = false;
			this.variant = otherVariant;
			init(otherGender, transformId, baseCopy, slotsCopy, colorsCopy);
		}
	}

}
