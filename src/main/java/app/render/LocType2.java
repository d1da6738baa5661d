/*
 * Describes one placeable scene object read from a config archive and turns it into renderable
 * models. load decodes the opcode stream into fields once per id, runs postDecode to fill derived
 * defaults and keeps the result in the static locCache. buildModelData picks or merges source
 * models from the model archive, then mirrors, turns, recolours, retextures, scales and offsets a
 * copy. getModel, getModelOrSprite and getAnimatedModel light that copy, cache it under a key
 * packed from id, model type and orientation, and may fit it to terrain heights. setArchives must
 * run before load or buildModelData, since both read the static archives.
 */
package app.render;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.holder.DataHolder;
import app.holder.Location;
import app.map.region.ComponentLookup;
import app.map.region.FontDefaults;
import app.map.region.SceneDefaults;
import app.map.region.SortKey;
import osrs.Client;

    /**
     * Extends LinkedNode2 so that definitions, and the models built from them, can be stored in
     * the shared LruCache instances.
     */
    public final class LocType2 extends LinkedNode2 {
    	public static Archive   configArchive;
    	public static Archive   modelArchive;
    	/**
    	 * Decoded definitions keyed by loc id; load holds this lock for the whole lookup so that
    	 * each id is decoded at most once at a time.
    	 */
    	public static final LruCache               locCache       = new LruCache(4096);
    	/**
    	 * Raw source models keyed by model id; the typed path adds 65536 for a mirrored copy, and
    	 * the untyped path negates the id instead.
    	 */
    	public static final LruCache               modelCache     = new LruCache(500); // ModelData2
    	/**
    	 * Used only by getModelOrSprite, and holds either a lit Model or, for rotated locs, an
    	 * unlit ModelData2.
    	 */
    	public static final LruCache               animatedCache  = new LruCache(256);
    	/**
    	 * Shared by getModel and getAnimatedModel, which pack their keys the same way; the static
    	 * block keeps its capacity at no less than 256.
    	 */
    	public static final LruCache               builtModelCache = new LruCache(256);

    	public String          name    = "null";
    	/**
    	 * Filled by whichever of opcode 6 or 7 comes first; any later model list is skipped, so it
    	 * is never replaced.
    	 */
    	public int[]           modelIds; //opcodes 6 and 7
    	
    	/**
    	 * Parallel to modelIds when set; null means the loc only renders as type 10 in
    	 * buildModelData and isReady.
    	 */
    	public int[]           modelTypes; //opcode 6

    	/**
    	 * recolorFrom and recolorTo are parallel arrays of equal length, applied pair by pair in
    	 * buildModelData.
    	 */
    	public short[]         recolorFrom;
    	public short[]         recolorTo;
    	public short[]         textureFrom;
    	public short[]         textureTo;
    	public int             width      = 1;
    	public int             height     = 1;
    	public int             interactType = 2;
    	public boolean         solid      = true;
    	public int             animationId = -1;
    	/**
    	 * -1 means no terrain fitting; a value of 0 or more is passed to interpolateHeights or
    	 * shadedByHeightMap as the fitting mode.
    	 */
    	public int             clipType  = -1;
    	public boolean         rotated   = false;
    	public boolean         castsShadow = false;
    	public int             mapIconId  = -1;
    	public int             ambientLight = 16;
    	/**
    	 * offsetX is added to 64 for the lighting ambient value and offsetZ to 768 for contrast;
    	 * opcode 39 stores its byte times 25, so byte 2 gives contrast 818.
    	 */
    	public int             offsetX  = 0;
    	public int             offsetZ  = 0;
    	public int             mapSceneId = -1;
    	public int             clipMask   = -1;
    	public boolean         occludes = true;
    	public boolean         mirrored = false;
    	/**
    	 * 128 on all three axes means unscaled, and buildModelData then skips the scale step.
    	 */
    	public int             scaleX   = 128;
    	public int             scaleY   = 128;
    	public int             scaleZ   = 128;
    	/**
    	 * Applied as translate offsets, not as angles, at the end of buildModelData.
    	 */
    	public int             rotationX = 0;
    	public int             rotationY = 0;
    	public int             rotationZ = 0;
    	public boolean         shadowed
    	                   = false;
    	public boolean         hasRecolor = false;
    	/**
    	 * Left at -1 by decode unless opcode 75 sets it; postDecode then sets 0 when interactType
    	 * is 0 and 1 otherwise.
    	 */
    	public int             ambientSoundId  = -1;
    	public int             contourId  = 0;
    	/**
    	 * getMultiLoc reads varpId first and only falls back to varpIdSecondary when varpId is -1.
    	 */
    	public int             varpId     = -1; //0xFFFF=-1
    	public int             varpIdSecondary = -1; //0xFFFF=-1
    	/**
    	 * Holds valueCount + 1 variant ids followed by a default id in the last slot; -1 entries
    	 * mean no variant.
    	 */
    	public int[]           multiLocIds; //opcodes 77 and 92

    	public final Location          animationState   = new Location();
		public final TextRange         animationFrames  = new TextRange();

    	public boolean         randomizeAnimation = true;
    	public boolean         roofBlocksProjectile = false;
    	public         NodeHashTable        paramMap;
    	public final DataHolder animCache   = new DataHolder(8);
    	public         int                  id;
    	// reused when composing multi-part models
    	public static final ModelData2[]            partModels = new ModelData2[4];

    	/**
    	 * Bytes missing from the archive still yield a cached definition with field defaults,
    	 * because decode is skipped but postDecode still runs.
    	 */
    	public static LocType2 load(int locId) {
    		synchronized (locCache) {
    			long key = locId;
    			LocType2 def = (LocType2) locCache.get(key);
    			if (def == null) {
    				byte[] bytes = configArchive.takeFile(6, locId);
    				def = new LocType2();
    				def.id = locId;
    				if (bytes != null) {
    					def.decode(new PacketBuffer(bytes));
    				}
    				def.postDecode();
    				// Runs after postDecode, so ambientSoundId was already chosen from the earlier
    				// interactType; with the default interactType 2, an opcode 74 loc keeps
    				// ambientSoundId 1 even though interactType becomes 0.
    				if (def.hasRecolor) {
    					def.interactType = 0;
    	                def.solid   = false;
    				}
    				locCache.put(def, key);
    				return def;
    			} else {
    				return def;
    			}
    		}
    	}

    	/**
    	 * Must be called before any load, since load reads configArchive and buildModelData reads
    	 * modelArchive.
    	 */
    	public static void setArchives(CacheGroup configArchiveSetting, CacheGroup modelArchiveSetting) {
    		configArchive = configArchiveSetting;
    		modelArchive = modelArchiveSetting;
    	}

    	/**
    	 * Reads one unsigned opcode byte and then its payload, repeating until opcode 0; fields
    	 * keep their initial defaults unless an opcode sets them.
    	 */
    	public final void decode(PacketBuffer buffer) {
    		while (true) {
    			int opcode = buffer.readUnsignedByte();
    			if (opcode == 0) {
    				break;
    			}
    			// Opcode 7 is a count byte followed by int model ids with no types; it clears
    			// modelTypes so the loc renders only as type 10.
    			if (opcode == 7) {
    				int modelCount = buffer.readUnsignedByte();
    				if (modelCount > 0) {
    					// A model list already decoded wins, and the payload of this one is
    					// stepped over rather than read.
    					if (modelIds != null) {
    						// skip the entries; the position field is stored encoded
    						buffer.position=(modelCount*915729828)+buffer.position;
    					} else {
    						modelTypes = null;
    						modelIds     = new int[modelCount];

    						for (int index = 0; index < modelCount; ++index) {
    							modelIds[index] = buffer.readInt();
    						}
    					}
    				}
    			} else if (opcode == 6) {
    				// Opcode 6 lists pairs of an int model id and a type byte, stored in the
    				// parallel arrays.
    				int modelCount = buffer.readUnsignedByte();
    				if (modelCount > 0) {
    					if (modelIds != null) {
    						// skip the entries; the position field is stored encoded
    						buffer.position=(modelCount*1144662285)+buffer.position;
    					} else {
    						modelTypes = new int[modelCount];
    						modelIds     = new int[modelCount];

    						for (int index = 0; index < modelCount; ++index) {
    							modelIds[index] = buffer.readInt();
    							modelTypes[index] = buffer.readUnsignedByte();
    						}
    					}
    				}
    			} else if (opcode == 2) {
                    name = buffer.readString();
    			} else if (opcode == 14) {
    				width = buffer.readUnsignedByte();
    			} else if (opcode == 15) {
    				height = buffer.readUnsignedByte();
    			} else if (opcode == 17) {
    				interactType = 0;
    				solid   = false;
    			} else if (opcode == 18) {
    				solid   = false;
    			} else if (opcode == 19) {
    				animationId = buffer.readUnsignedByte();
    			} else if (opcode == 21) {
    				clipType  = 0;
    			} else if (opcode == 22) {
    				rotated   = true;
    			} else if (opcode == 23) {
    				castsShadow = true;
    			} else if (opcode == 24) {
    				mapIconId = buffer.readUnsignedShort();
    				// 65535 is the no-value marker and is stored as -1.
    				if (mapIconId == 65535) {
    					mapIconId = -1;
    				}
    			} else if (opcode == 27) {
    				interactType = 1;
    			} else if (opcode == 28) {
    				ambientLight = buffer.readUnsignedByte();
    			} else if (opcode == 29) {
    				offsetX  = buffer.readByte();
    			} else if (opcode == 39) {
    				// Stored scaled by 25, where offsetX keeps its raw signed byte.
    				offsetZ  = buffer.readByte() * 25;
    			} else if (opcode >= 30 && opcode < 35) {
    				// Opcodes 30 to 34 are handed to animCache together with the 100 to 102 opcode
    				// range that it also reads.
    				this.animCache.readEntry(buffer, opcode, 100, 101, 102);
    			} else if (opcode == 40) {
    				// A count byte followed by count pairs of unsigned shorts; a count of 0 leaves
    				// non-null empty arrays, so the recolour loop simply does nothing.
    				int recolorsCount = buffer.readUnsignedByte();
    				recolorFrom = new short[recolorsCount];
    				recolorTo = new short[recolorsCount];

    				for (int recolor = 0; recolor < recolorsCount; recolor++) {
    					recolorFrom[recolor] = (short) buffer.readUnsignedShort();
    					recolorTo[recolor] = (short) buffer.readUnsignedShort();
    				}
    			} else if (opcode == 41) {
    				int size = buffer.readUnsignedByte();

    				textureFrom = new short[size];
    				textureTo   = new short[size];

    				for (int index = 0; index < size; ++index) {
    					textureFrom[index] =(short) buffer.readUnsignedShort();
    					textureTo[index]   =(short) buffer.readUnsignedShort();
    				}
    			} else if (opcode == 61) {
    				// The short is read only so the stream stays aligned; its value is dropped, as
    				// is opcode 69's byte.
    				buffer.readUnsignedShort();
    			} else if (opcode == 62) {
    				mirrored = true;
    			} else if (opcode == 64) {
    				occludes = false;
    			} else if (opcode == 65) {
    				scaleX = buffer.readUnsignedShort();
    			} else if (opcode == 66) {
    				scaleY = buffer.readUnsignedShort();
    			} else if (opcode == 67) {
    				scaleZ = buffer.readUnsignedShort();
    			} else if (opcode == 68) {
    				clipMask = buffer.readUnsignedShort();
    			} else if (opcode == 69) {
    				buffer.readUnsignedByte();
    			} else if (opcode == 70) {
    				rotationX = buffer.readShortSigned();
    			} else if (opcode == 71) {
    				rotationY = buffer.readShortSigned();
    			} else if (opcode == 72) {
    				rotationZ = buffer.readShortSigned();
    			} else if (opcode == 73) {
    				shadowed = true;
    			} else if (opcode == 74) {
    				hasRecolor = true;
    			} else if (opcode == 75) {
    				ambientSoundId = buffer.readUnsignedByte();
    			} else if (opcode == 77 || opcode == 92) {
    				// Opcodes 77 and 92 share this layout, and only opcode 92 carries an explicit
    				// default id.
    				varpId = buffer.readUnsignedShort();
    				if (varpId == 65535) {
    					varpId = -1;
    				}

    				varpIdSecondary = buffer.readUnsignedShort();
    				if (varpIdSecondary == 65535) {
    					varpIdSecondary = -1;
    				}

    				int defaultValue = -1;
    				if (opcode == 92) {
    					defaultValue = buffer.readUnsignedShort();
    					if (defaultValue == 65535) {
    						defaultValue = -1;
    					}
    				}

    				// valueCount + 1 ids are read, so for valueCount 2 slots 0 to 2 get ids and
    				// slot 3 gets the default, which is -1 for opcode 77.
    				int valueCount = buffer.readUnsignedByte();
    				multiLocIds = new int[valueCount + 2];
    				for (int valueIndex = 0; valueIndex <= valueCount; ++valueIndex) {
    					multiLocIds[valueIndex] = buffer.readUnsignedShort();
    					if (multiLocIds[valueIndex] == 65535) {
    						multiLocIds[valueIndex] = -1;
    					}
    				}

    				multiLocIds[valueCount + 1] = defaultValue;
    			} else if (opcode == 78) {
    				animationState.baseX = buffer.readUnsignedShort();
    				animationState.baseY = buffer.readUnsignedByte();
    				animationState.baseZ = buffer.readUnsignedByte();
    			} else if (opcode == 79) {
    				animationFrames.start = buffer.readUnsignedShort();
    				animationFrames.end = buffer.readUnsignedShort();
    				animationState.baseY = buffer.readUnsignedByte();
    				animationState.baseZ = buffer.readUnsignedByte();
    				int frameCount = buffer.readUnsignedByte();

    				animationFrames.source = new int[frameCount];
    				for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
    					((int[]) animationFrames.source)[frameIndex] = buffer.readUnsignedShort();
    				}
    			} else if (opcode == 81) {
    				// The byte is scaled by 256, so any nonzero byte gives a positive clipType.
    				clipType = buffer.readUnsignedByte() * 256;
    			} else if (opcode == 82) {
    				mapSceneId = buffer.readUnsignedShort();
    			} else if (opcode == 89) {
    				randomizeAnimation = false;
    			} else if (opcode == 90) {
    				roofBlocksProjectile = true;
    			} else if (opcode == 93) {
		                FontDefaults fonts = (FontDefaults) animationState.fonts;
		                // The byte indexes Easing.VALUES directly, so a value past the table
		                // throws rather than being clamped.
		                fonts.primaryFont = Easing.VALUES[buffer.readUnsignedByte()];
		                fonts.primaryWidth = buffer.readUnsignedShort();
		                FontDefaults secondFonts = (FontDefaults) animationState.fonts;
		                secondFonts.secondaryFont = Easing.VALUES[buffer.readUnsignedByte()];
		                secondFonts.secondaryWidth = buffer.readUnsignedShort();
    			} else if (opcode == 91) {
                        FontDefaults fonts = (FontDefaults) animationState.fonts;
                        fonts.tertiaryFont = Easing.VALUES[buffer.readUnsignedByte()];
    			} else if (opcode == 95) {
                        SortKey[] sortKeys = new SortKey[3];
                        SortKey second = SortKey.SECOND;
                        SortKey third = SortKey.THIRD;
                        sortKeys[0] = SortKey.FIRST;
                        sortKeys[1] = second;
                        sortKeys[2] = third;
                        // Maps the byte to one of the three SortKey constants through
                        // ComponentLookup.findById.
                        animationState.sortKey = (SortKey) ComponentLookup.findById(sortKeys, buffer.readUnsignedByte());
    			} else if (opcode == 96) {
                        contourId = buffer.readUnsignedByte();
    			} else if (opcode == 100 || opcode == 101 || opcode == 102) {
    	            this.animCache.readEntry(buffer, opcode, 100, 101, 102);
    			} else if (opcode == 249) {
                    // Opcode 249 merges parameters into paramMap, passing the existing map in so
                    // repeated blocks can add to it.
                    paramMap = Game.readParams(buffer, paramMap);
                }
    		}
    	}

        /**
         * Needs multiLocIds to be set; call only on locs decoded with opcode 77 or 92.
         */
        public final LocType2 getMultiLoc() {
        	int varpValue = -1;
        	if (this.varpId != -1) {
        		varpValue = BitMasks.extractBits(this.varpId);
        	} else if (this.varpIdSecondary != -1) {
        		varpValue = BitMasks.bitsB[this.varpIdSecondary];
        	}

        	int locId;
        	// Only indices 0 to length - 2 select a variant; for ids {100, 101, 102, D}, value 1
        	// gives 101, while value 3 or -1 falls back to the default D.
        	if (varpValue >= 0 && varpValue < this.multiLocIds.length - 1) {
        		locId = this.multiLocIds[varpValue];
        	} else {
        		locId = this.multiLocIds[this.multiLocIds.length - 1];
        	}

        	// A chosen id of -1 returns null, so callers must handle a loc with no current
        	// variant.
        	return locId != -1 ? load(locId) : null;
        }

        /**
         * The cache key is id << 10, plus rotation << 3 for typed locs, plus orientation; id 5,
         * type 2 and orientation 1 give 5120 + 16 + 1 = 5137.
         */
        public final Model getModel(int rotation, int orientation, int[][] sceneHeights, int i, int j, int k) {
		int key = id;
		if (this.modelTypes != null) {
			key=key <<10;
			key+=rotation <<3;
		}else{
			key=key <<10;
		}
		key+=orientation ;
		LruCache cache = builtModelCache;

		Model model;
		// Lookup and store take the lock separately, so two threads may both build the same model,
		// and the later put replaces the earlier one.
		synchronized (builtModelCache) {
			model = (Model) cache.get(key);
		}
		if (model == null) {
			ModelData2 modelData = this.buildModelData(rotation, orientation);
			if (modelData == null) {
				return null;
			}

			// Lights with ambient 64 + offsetX, contrast 768 + offsetZ and the fixed direction
			// (-50, -10, -50).
			model = modelData.light(this.offsetX + 64, this.offsetZ + 768, -50, -10, -50);
			synchronized (builtModelCache) {
				cache.put(model, key);
			}
		}

		// Height fitting runs on every call and is applied to the returned value, not to the
		// cached model.
		return this.clipType >= 0 ? model.interpolateHeights(sceneHeights, i, j, k, true, this.clipType) : model;
	}
        
        /**
         * Builds the transformed model data for the given model type and orientation.
         */
        public final ModelData2 buildModelData(int rotation, int orientation) {
			// The whole build runs under the modelCache lock, which also guards the shared
			// partModels array.
			synchronized (modelCache) {
				ModelData2 modelData;
				if (modelTypes != null) {
					int typeIndex = -1;

					// Picks the first model whose type equals rotation; a loc without that type
					// yields null.
					for (int index = 0; index < modelTypes.length; ++index) {
						if (modelTypes[index] == rotation) {
							typeIndex = index;
							break;
						}
					}

					if (typeIndex == -1) {
						return null;
					}

					int cacheKey = modelIds[typeIndex];
					// orientation above 3 toggles the loc's own mirror flag, so a mirrored loc at
					// orientation 5 is drawn unmirrored.
					boolean mirror = this.mirrored ^ orientation > 3;
					if (mirror) {
						cacheKey += 65536;
					}

					modelData = (ModelData2) modelCache.get(cacheKey);
					if (modelData == null) {
						modelData = ModelData2.loadFromArchive(modelArchive, modelIds[typeIndex]);
						if (modelData == null) {
							return null;
						}

						if (mirror) {
							modelData.mirror();
						}

						modelCache.put(modelData, cacheKey);
					}
				} else {
					// Untyped locs only have a model for type 10; any other type yields null.
					if (rotation != 10) {
						return null;
					}

					if (modelIds == null) {
						return null;
					}

					boolean mirror = this.mirrored;
					if(rotation == 2 && orientation > 3) {
						mirror = !mirror;
					}

					int modelCount = modelIds.length;
					modelData = null;

					for (int modelIndex = 0; modelIndex < modelCount; ++modelIndex) {
						int cacheKey = this.modelIds[modelIndex];
						if (mirror) {
							cacheKey = -cacheKey;
						}

						modelData = (ModelData2) modelCache.get(cacheKey);
						if (modelData == null) {
							modelData = ModelData2.loadFromArchive(modelArchive, this.modelIds[modelIndex]);
							if (modelData == null) {
								return null;
							}

							if (mirror) {
								modelData.mirror();
							}

							modelCache.put(modelData, cacheKey);
						}

						// Several ids are merged into one ModelData2; a single id is used
						// directly.
						if (modelCount > 1) {
							partModels[modelIndex] = modelData;
						}
					}

					if (modelCount > 1) {
						modelData = new ModelData2(partModels, modelCount);
					}
				}

				boolean scaled;
				if (this.scaleX == 128 && this.scaleY == 128 && this.scaleZ == 128) {
					scaled = false;
				} else {
					scaled = true;
				}
				boolean translated;
				if (this.rotationX == 0 && this.rotationY == 0 && this.rotationZ == 0) {
					translated = false;
				} else {
					translated = true;
				}

  			    // Each flag is true only when the steps below leave that part unchanged: vertices
  			    // when orientation is 0 and there is no scale or offset, colours with no recolour,
  			    // and textures with no retexture.
  			    ModelData2 nonShallowCopy = new ModelData2(modelData, orientation == 0 && !scaled && !translated, this.recolorFrom == null, this.textureFrom == null);
				// Type 4 at orientation 4 to 7 gets an extra fixed-point rotation from the sine
				// and cosine tables, shifted down by 16, and then a shift of (45, 0, -45).
				if (rotation == 4 && orientation > 3) {
					int sin = ModelData2.sinTable[256];
					int cos = ModelData2.cosTable[256];

					for (int vertex = 0; vertex <  nonShallowCopy.vertexCount; ++vertex) {
						int x = (int)  nonShallowCopy.vertexX[vertex];
						int z = (int)  nonShallowCopy.vertexZ[vertex];
						 nonShallowCopy.vertexZ[vertex] = z * cos - x * sin >> 16;
						 nonShallowCopy.vertexX[vertex] = z * sin + x * cos >> 16;
					}

					nonShallowCopy.clearCaches();
					 nonShallowCopy.translate(45, 0, -45);
				}

				// Only the low two bits choose the quarter turn, so orientation 5 turns like 1;
				// turn 1 maps (x, z) to (z, -x), turn 2 negates both, and turn 3 maps them to (-z,
				// x).
				orientation &= 3;
				int index;
				if(orientation == 1) {
					for (index = 0; index <  nonShallowCopy.vertexCount; ++index) {
						float x = nonShallowCopy.vertexX[index];
						 nonShallowCopy.vertexX[index] = nonShallowCopy.vertexZ[index];
						 nonShallowCopy.vertexZ[index] = -x;
					}

					// Vertices were edited in place, so cached derived data is cleared after each
					// turn.
					nonShallowCopy.clearCaches();
				} else if(orientation == 2) {
					for (index = 0; index <  nonShallowCopy.vertexCount; ++index) {
						nonShallowCopy.vertexX[index] = -nonShallowCopy.vertexX[index];
						nonShallowCopy.vertexZ[index] = -nonShallowCopy.vertexZ[index];
					}

					nonShallowCopy.clearCaches();
				} else if(orientation == 3) {
					for (index = 0; index <  nonShallowCopy.vertexCount; ++index) {
						float z = nonShallowCopy.vertexZ[index];
						nonShallowCopy.vertexZ[index] = nonShallowCopy.vertexX[index];
						 nonShallowCopy.vertexX[index] = -z;
					}

					 nonShallowCopy.clearCaches();
				}

				if (this.recolorFrom != null) {
					for (index = 0; index < this.recolorFrom.length; ++index) {
						nonShallowCopy.replaceFaceColor(this.recolorFrom[index], this.recolorTo[index]);
					}
				}

				if (this.textureFrom != null) {
					for (index = 0; index < this.textureFrom.length; ++index) {
						nonShallowCopy.replaceFaceTexture(this.textureFrom[index], this.textureTo[index]);
					}
				}

				// Scale is applied after the turn and recolouring, and the offset is applied last,
				// so the offsets are in turned, scaled space.
				if (scaled) {
					nonShallowCopy.scale(this.scaleX, this.scaleY, this.scaleZ);
				}

				if (translated) {
					nonShallowCopy.translate(this.rotationX, this.rotationY, this.rotationZ);
				}

				return nonShallowCopy;
			}
		}
        
        /**
         * Shares the builtModelCache key layout with getModel, so both methods read and fill the
         * same lit models.
         */
        public final Model getAnimatedModel(SceneDefaults sceneState, int rotation, int orientation, int[][] sceneHeights, int i, int j, int j1, ObjectDefinition4 objectStack, int stackIndex) {
		int rawId = id;
		long key;
		if (this.modelTypes == null) {
			key = (rawId << 10) + orientation;
		} else {
			key = (rawId << 10) + (rotation << 3) + orientation;
		}

		LruCache cache = builtModelCache;
		Model model;
		synchronized (builtModelCache) {
			model = (Model) cache.get(key);
		}

		if (model == null) {
			ModelData2 modelData = this.buildModelData(rotation, orientation);
			if (modelData == null) {
				return null;
			}

			model = modelData.light(this.offsetX + 64, this.offsetZ + 768, -50, -10, -50);
			synchronized (builtModelCache) {
				cache.put(model, key);
			}
		}

		int nextFrame = -1;
		// With no animation stack and no terrain fitting, the cached model itself is returned, not
		// a copy.
		if (objectStack == null && this.clipType == -1) {
			return model;
		}

		if (objectStack != null) {
			// Three cases: a negative stackIndex with varps off is a packed, blended frame; a
			// non-negative one with varps off is a single frame; with varps on, a curve animation
			// is used.
			if (stackIndex < 0 && !objectStack.isVarpEnabled()) {
				// packed frame: blend in bits 16..29, frame index in the low 16 bits
				int packed = stackIndex ^ -2147483648;
				// For stackIndex 0x80030005, clearing the sign bit gives 0x00030005, so blend is 3
				// and frameIndex is 5.
				int blend = (packed >> 16) & 16383;
				int frameIndex = packed & 65535;
				int nextIndex = frameIndex + 1;
				// Past the last frame, the next frame is dropped for ids in specialIds; otherwise
				// it steps back by scale frames to loop.
				if (nextIndex >= objectStack.modelIds.length) {
					if (ObjectDefinition4.specialIds.contains(objectStack.cachedId)) {
						nextIndex = -1;
					} else {
						nextIndex -= objectStack.scale;
					}
				}
				int frameId = objectStack.modelIds[frameIndex];
                // The high 16 bits of a frame id choose the loader and the low 16 bits the
                // sequence within it.
                TileSetLoader tileSet = Game.getLoader(frameId >> 16);
				int seqIndex = frameId & '\uffff';

				TileSetLoader nextTileSet;
				if (nextIndex >= 0 && nextIndex < objectStack.modelIds.length) {
					int nextFrameId = objectStack.modelIds[nextIndex];
					nextTileSet = Game.getLoader(nextFrameId >> 16);
					nextFrame = nextFrameId & '\uffff';
				} else {
                 	nextTileSet = null;
                }
                
			 	if (tileSet == null) {
					model = model.copyWithState(sceneState, true);
				} else {
                 	model = model.copyWithState(sceneState, !tileSet.layers[seqIndex].ready);

					// The same turn count picks the opposite call after animating, so frames are
					// applied with the quarter turn taken out.
					int turns = orientation & 3;
					if (turns == 1) {
						model.rotateY90();
					} else if (turns == 2) {
						model.negateXZ();
					} else if (turns == 3) {
						model.rotateZ90();
					}

					model.animateWith(sceneState, tileSet, seqIndex, nextTileSet, nextFrame, blend, objectStack.modelTypes[frameIndex]);

					if (turns == 1) {
						model.rotateZ90();
					} else if (turns == 2) {
						model.negateXZ();
					} else if (turns == 3) {
						model.rotateY90();
					}
				}
			} else if (!objectStack.isVarpEnabled()) {
				int frameId = objectStack.modelIds[stackIndex];
                TileSetLoader tileSet = Game.getLoader(frameId >> 16);
				int seqIndex = frameId & '\uffff';

				if (tileSet == null) {
					model = model.copyWithState(sceneState, true);
				} else {
                    model = model.copyWithState(sceneState, !tileSet.isFlagged(seqIndex));

					int turns = orientation & 3;
					if (turns == 1) {
						model.rotateY90();
					} else if (turns == 2) {
						model.negateXZ();
					} else if (turns == 3) {
						model.rotateZ90();
					}

                    // Transforms are applied one by one here, starting from an origin reset to
                    // zero, and only when the model has label vertices.
                    if (model.labelVertices != null && seqIndex != -1) {
                       CodecState seqTransforms = tileSet.layers[seqIndex];
                       SkeletonData sequence = seqTransforms.skeleton;
                       sceneState.originX = 0;
                       sceneState.originY = 0;
                       sceneState.originZ = 0;

                       for (int k = 0; k < seqTransforms.count; ++k) {
                          int labelGroupIndex = seqTransforms.indices[k];
                          model.applyTransform(sceneState, sequence.ids[labelGroupIndex], sequence.values[labelGroupIndex], seqTransforms.translateX[k], seqTransforms.translateY[k], seqTransforms.translateZ[k]);
                       }

                       model.invalidate();
                    }

					if (turns == 1) {
						model.rotateZ90();
					} else if (turns == 2) {
						model.negateXZ();
					} else if (turns == 3) {
						model.rotateY90();
					}
				}
			} else {
				// A negative index keeps only its low 16 bits as the frame.
				if (stackIndex < 0) {
					stackIndex &= 0xFFFF;
				}

				int curveKey = objectStack.varpIndex;
				float epsilon = CurveFont.EPSILON;
				CurveFont anim;
				// Locking on the class lets only one thread create and cache each CurveFont;
				// failed lookups are not cached and are retried on the next call.
				synchronized (CurveFont.class) {
					anim = (CurveFont) CurveFont.cache.get(curveKey);
					if (anim == null) {
						CacheGroup[] archives = Client.archives;
						Archive configArchive = archives[22];
						Archive models = archives[1];
						// The high half of curveKey picks the file group and the low half the
						// file.
						byte[] configData = configArchive.getFile((curveKey >> 16) & 0xFFFF, curveKey & 0xFFFF);
						if (configData == null) {
							anim = null;
						} else {
							// Bytes 1 and 2 of the config data form a big-endian model id, read
							// from archive 1.
							int modelId = ((configData[2] & 0xFF) | ((configData[1] & 0xFF) << 8));
							byte[] modelData = models.getFile(modelId, 0);
							if (modelData == null) {
								anim = null;
							} else {
								// The worker pool is created once, sized to the processor count,
								// with a queue of count * 100 + 100, so 4 processors give 500
								// slots.
								if (Game.workerPool == null) {
									Game.workerCount = Runtime.getRuntime().availableProcessors();
									Game.workerPool = new ThreadPoolExecutor(0, Game.workerCount, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(Game.workerCount * 100 + 100), new WorkerFactory(1));
								}

								anim = new CurveFont(archives[22], archives[1], curveKey);
								CurveFont.cache.put(anim, curveKey);
							}
						}
					}
				}

				// Until the animation reports loaded, a plain state copy is drawn without motion.
				if (anim != null && anim.isLoaded()) {
					model = model.copyWithState(sceneState, !anim.dirty);
					int turns = orientation & 3;
					if (turns == 1) {
						model.rotateY90();
					} else if (turns == 2) {
						model.negateXZ();
					} else if (turns == 3) {
						model.rotateZ90();
					}

					RootSolver solver = anim.data.nodes;
					if (solver != null) {
						solver.applyTransforms(sceneState, anim, stackIndex, null, false);
						model.applyAnimator(sceneState, solver, anim.count);
					}

					if (anim.dirty) {
						model.animateAlpha(anim, stackIndex);
					}

					model.invalidate();
					if (turns == 1) {
						model.rotateZ90();
					} else if (turns == 2) {
						model.negateXZ();
					} else if (turns == 3) {
						model.rotateY90();
					}
				} else {
					model = model.copyWithState(sceneState, true);
				}
			}
		} else if (sceneState != null) {
			model = model.copyWithState(sceneState, true);
		}

		int clip = this.clipType;
		// Fitting needs sceneHeights, and it is told whether no scene state was supplied.
		if (clip >= 0 && sceneHeights != null) {
			return model.interpolateHeights(sceneHeights, i, j, j1, sceneState == null, clip);
		}

		return model;
	}
    	
    	  /**
    	   * Without variants, this checks this loc's own animation state and frames; with
    	   * variants, it loads each non -1 variant and returns true on the first that has either.
    	   */
    	  public final boolean hasOverrides() {
          	if (this.multiLocIds == null) {
       		 return this.animationState.baseX != -1 || (int[]) this.animationFrames.source != null;
          	} else {
       		 for(int index = 0; index < this.multiLocIds.length; ++index) {
       			 int locId = this.multiLocIds[index];
       			 if (locId != -1) {
       				 LocType2 loc = load(locId);
       				 if (loc.animationState.baseX != -1 || (int[]) loc.animationFrames.source != null) {
       					 return true;
       				 }
       			 }
       		 }
       		 return false;
       	 	}
       }
    	/**
    	 * Uses the same key layout as getModel but stores results in animatedCache, kept apart
    	 * from the lit models in builtModelCache.
    	 */
    	public final SceneNode getModelOrSprite(int rotation, int orientation, int[][] sceneHeights, int i, int j, int k) {
    		int key = id;
    		if (modelTypes == null) {
    			key=key <<10;
    		} else {
    			key=key <<10;
    			key+=rotation << 3;
    		}
    		key+=orientation;
    		LruCache cache = animatedCache;

    		LinkedNode2 node = cache.get(key);
    		if (node == null) {
    			ModelData2 modelData = buildModelData(rotation, orientation);
    			if (modelData == null) {
    				return null;
    			}

    			// Rotated locs cache unlit model data, with the ambient and contrast values set
    			// and normals computed, instead of a lit Model.
    			if (!this.rotated) {
    					node = modelData.light(this.offsetX + 64, this.offsetZ + 768, -50, -10, -50);
    			} else {
    				modelData.ambient = (short) (this.offsetX + 64);
    				modelData.contrast = (short) (this.offsetZ + 768);
    				modelData.computeNormals();
    				node = modelData;
    			}

    			cache.put(node, key);
    		}

    		if (this.rotated) {
    			// Rotated locs return a copy on each call, because the cached data object is
    			// shared by all callers.
    			node = (((ModelData2) node).copy());
    		}

    		// Terrain fitting is chosen by node type: lit models are interpolated, and raw data is
    		// shaded from the height map.
    		if (this.clipType >= 0) {
    			if (node instanceof Model) {
    				node = ((Model) node).interpolateHeights(sceneHeights, i, j, k, true, this.clipType);
    			} else if (node instanceof ModelData2) {
    				node = ((ModelData2) node).shadedByHeightMap(sceneHeights, i, j, k, this.clipType);
    			}
    		}

    		return (SceneNode) node;
    	}
    	/**
    	 * A typed loc is ready when its first model of that type is in the archive, and also when
    	 * it has no model of that type at all.
    	 */
    	public final boolean isReady(int rotation) {
    		if (this.modelTypes != null) {
    			for (int type = 0; type < this.modelTypes.length; ++type) {
    				if (this.modelTypes[type] == rotation) {
    					return modelArchive.isFileReady(this.modelIds[type], 0);
    				}
    			}
    		} else {
    			if (modelIds == null) {
    				return true;
    			}

    			boolean r = true;
   				// Untyped locs check every model for type 10 only; any other type counts as ready.
   				if(rotation == 10) {
   					for (int index = 0; index < this.modelIds.length; ++index) {
   						r &= modelArchive.isFileReady(this.modelIds[index], 0);
   					}
   				}
    			return r;
    		}
    		return true;
    	}

    	public final void postDecode() {
    		// An unset animationId becomes 1 when untyped models exist, when the first type is 10,
    		// or when animCache has entries, and 0 otherwise.
    		if (animationId == -1) {
    			animationId = 0;

    			if (modelIds != null && (modelTypes == null || modelTypes[0] == 10)) {
    				animationId = 1;
    			}

            if(this.animCache.hasEntries()) {
                this.animationId = 1;
            }
    		}

    		if (ambientSoundId == -1) {
    			ambientSoundId = interactType == 0 ? 0 : 1;
    		}

    		if (clipType > 0) {
    			clipType = -1;
    		}

            Client.instance.clientSettings.getClass();
    	}

    	static {
        // Doubles from 1 up to the first power of two at or above 256, then rebuilds the table at
        // that size.
        if(256 > builtModelCache.capacity) {
			int size;
			for (size = 1; size < 256; size += size) {
					;
			}

			builtModelCache.capacity = size;
			builtModelCache.clear();

			builtModelCache.table = (new NodeHashTable(size));
		}
      // Records the settled capacity as the cache's initial capacity.
      builtModelCache.initialCapacity=builtModelCache.capacity;
      }
    }
