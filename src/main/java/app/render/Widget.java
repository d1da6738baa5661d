/*
 * Holds one interface component's decoded properties and turns them into drawable resources
 * through WidgetCache's caches. Sprites, indexed sprites and 3D models are looked up by keys built
 * from ids and transform fields, loaded from archives or downloads on a miss, and stored back, so
 * repeated calls for an unchanged widget reuse one object. For type 11 widgets, applySyncState is
 * called repeatedly to advance a SyncRequest download, parse its JSON, and create child widgets
 * for poses and text styles once the request reaches state 2. flushText consumes pending caption
 * and hover text into a TextEditor, and the copy constructor clones a widget, deep-copying most
 * arrays while sharing several references.
 */
package app.render;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import app.map.region.WidgetCache;
import app.render.Normals.FaceNormal;
import app.render.net.SyncRequest;
import osrs.Client;

public final class Widget extends LinkNode {

	public boolean hidden = false;
	// Layout, decoded by WidgetCache: base position and size with their modes, and the layer.
	public int baseX;
	public int baseY;
	public int baseWidth;
	public int baseHeight;
	public int widthMode;
	public int heightMode;
	public int xMode;
	public int yMode;
	public int lockedSlot;
	// Position and height laid out from the base values, read by WidgetRenderer.
	public int relativeX;
	public int relativeY;
	public int height;
	/** The parent's child index this widget belongs under; -1 for the widgets of a group and dynamic children. */
	public int parentChildIndex = -1;
	public int alternateModelId;
	public int secondaryZoom;
	public int animationFrame;
	public int animationCycle;
	public int spriteAngle;
	public int spriteBorder;
	public int spriteShadow;
	public boolean tiled;
	public int lineWidth;
	/** Set when a line runs from bottom-left to top-right. */
	public boolean lineDirection;
	public int quantityMode;
	public int hotkeyIndex;
	/** The item the widget shows; -1 for none. */
	public int selectedIndex = -1;
	public String actionLabel;
	public String confirmText;
	public int[] conditionTypes;
	public int[] conditionValues;
	public int[][] scripts;
	public int[] itemIds;
	public int[] itemQuantities;

	public int cacheId = -1;
	public int parentId = -1;
	/**
	 * Kind of component; applySyncState acts only when it is 11, and the children it creates get 5
	 * for poses and 4 for text styles.
	 */
	public int type;
	public int xOffset = 0;
	public int yOffset = 0;
	public int width = 0;
	public int getSprite = 0;
	public int getModel = 0;
	public int getFont = 0;
	public int getTexture = 0;
	public int getMaterial = 0;
	public int getHitbox = 0;
	public int buildModel = 0;
	public int isReady = 0;
	public int applyText = 0;
	public int borderColor = 0;
	public int fillAlpha = 0;
	public int readIntArray = 1;
	public int loadRemoteModel = 1;
	public int applyTransforms = -1;
	public int getParam = -1;
	public boolean clickable = false;
	public int clickMask = 0xFFFF;
	public int hoverColor = 0;
	public int fontColor = 0;
	public int shadowColor = 0;
	public int outlineColor = 0;
	public int textColor = 0;
	public int lineSpacing = 0;
	public int textStyle = 0;
	public int actionType = 0;
	public int dragThreshold = 0;
	public boolean transparent = false;
	public Axis alignment = Axis.ZERO;
	public int horizontalAlign = 0;
	public int verticalAlign = 0;
	public int lineHeight = 1;
	public boolean italic = false;
	/**
	 * Archive id of the widget's indexed sprite in loadMesh and buildBounds, and the fallback when
	 * modelIdAlt is -1; -1 for none. A value other than -1 also makes loadMesh try
	 * Client.spriteOverrides by cacheId first.
	 */
	public int modelId = -1;
	public int modelIdAlt = -1;
	/**
	 * Address of a downloadable image; fetchMesh keys bufferCache by this string, and loadMesh
	 * prefers it over the archive ids.
	 */
	public String modelUrl;
	public int frameIndex = 0;
	public boolean textShadow = false;
	/**
	 * outlineWidth, colorShift, flipX and flipY all feed the mesh cache keys and
	 * applyMeshTransforms, so widgets with the same source but different values get separate
	 * cached sprites.
	 */
	public int outlineWidth = 0;
	public int colorShift = 0;
	public boolean flipX;
	public boolean flipY;
	/**
	 * zoom and bodyPart are the model kind and id loadModel uses when not active; drawMode and
	 * animationA are used when active.
	 */
	public int zoom = 1;
	public int bodyPart = -1;
	public int drawMode = 1;
	public int animationA = -1;
	public int subModelId = -1;
	public int shapeId = -1;
	public int fadeIn = 0;
	public int glowA = 0;
	public int glowB = 0;
	public int tintA = 0;
	public int tintB = 0;
	public int opacity = 100;
	public int clipLeft = 0;
	public int clipTop = 0;
	public PlayerLook appearance;
	public boolean usesTextureMask = false;
	public boolean isFlipped = false;
	public int textLines = 2;
	/**
	 * Id loaded by loadSprite and cached in smallCache; -1 means no sprite. applySyncState sets it
	 * for style children from spriteMap.
	 */
	public int spriteCacheId = -1;
	/**
	 * caption and hoverText are pending text: flushText writes each into the editor and then
	 * resets it to an empty string.
	 */
	public String caption = "";
	public String hoverText = "";
	public int itemCount = 0;
	public int itemIndex = 0;
	public int itemSpacing = 0;
	public boolean noClick = false;
	public int[] modelIndices;
	public int[] modelColors;
	public int[] modelTextures;
	public String[] actionNames;
	/**
	 * Download and parse progress for type 11 widgets; syncState is the last request state
	 * applySyncState acted on, so each change is handled once.
	 */
	public SyncRequest syncRequest;
	public int syncState = -1;
	/**
	 * Maps a style offset to a sprite id for applySyncState; it is created by initMaps and must
	 * exist before styles are turned into children.
	 */
	public HashMap spriteMap;
	public HashMap modelMap;
	/**
	 * Source of the editor, face normal and material info getters; each returns null while it is
	 * unset, and the copy constructor leaves it unset.
	 */
	public ResourceHolder skin;
	public int animStartFrame = 0;
	public boolean isCycled = false;
	public byte[][] dataBlocksA;
	public byte[][] dataBlocksB;
	public int[] lengthsA;
	public int[] lengthsB;
	public String tooltipText = "";
	public String[] optionNames;
	public String[][] optionGroups;
	public int bevelSize = 4;
	public Widget parent = null;
	public int childCount = 0;
	/** Index among the parent's dynamic children; -1 for a widget of a group, as getChild and the widget walk read it. */
	public int childIndex = -1;
	public boolean isMenu = false;
	public String menuLabel = "";
	/**
	 * Set by readHandler when it reads a non-empty list.
	 */
	public boolean hasMenu = false;
	public Object[] slotsS0;
	public Object[] slotsT0;
	public Object[] slotsU0;
	public Object[] slotsV0;
	public Object[] slotsW0;
	public Object[] slotsX0;
	public Object[] slotsY0;
	public Object[] slotsZ0;
	public Object[] slotsA1;
	public Object[] slotsB1;
	public Object[] slotsC1;
	public Object[] slotsD1;
	public Object[] slotsE1;
	public int[] indicesF1;
	public Object[] slotsG1;
	public int[] indicesH1;
	public Object[] slotsI1;
	public int[] indicesJ1;
	public Object[] slotsK1;
	public Object[] slotsL1;
	public Object[] slotsM1;
	public Object[] slotsN1;
	public Object[] slotsO1;
	public Object[] slotsP1;
	public Object[] slotsQ1;
	public Object[] slotsR1;
	public Object[] slotsS1;
	public Object[] slotsT1;
	public Object[] slotsU1;
	public Object[] slotsV1;
	public Object[] slotsW1;
	public Object[] slotsX1;
	public Object[] slotsY1;
	public Object[] slotsZ1;
	public Object[] slotsA2;
	public Object[] slotsB2;
	public Object[] slotsC2;
	public int[][] gridD1;
	public int[] offsetsE1;
	public int[] offsetsF1;
	public int targetIndex = -1;
	public String selectedText = "";
	public String buttonText = "Ok";
	public int[] offsetsJ1;
	public int[] offsetsK1;
	public int linkedId = -1;
	/**
	 * Filled by applySyncState with pose children first, then style children, at indices matching
	 * each child's index argument.
	 */
	public Widget[] children;
	public boolean dragging = false;
	public boolean focused = false;
	/** Cleared when the widget's pending scripts are dropped (DataHolder.resetAll). */
	public boolean active;
	public int focusIndex = -1;
	public int selectionStart = 0;
	public int selectionEnd = 0;
	public int caretOffset = 0;
	public int[] offsetsW1;
	/**
	 * Set by applySyncState after it rebuilds children.
	 */
	public boolean pendingRedraw = false;
	public boolean pendingLayout = false;
	public boolean pendingTexture = false;
	public int[] keysF2;     // key array for extra props
	public Object[] valuesG2;// value array for extra props
	public int valueCount;   // number of entries
	/** Set when the widget has mouse listeners, so the input pass visits it. */
	public boolean hasListener;
	/** Set while the mouse button pressed on the widget is held. */
	public boolean isClicked;
	/** Set while the mouse is over the widget. */
	public boolean containsMouse;
	/** Set when the widget takes key events. */
	public boolean keyListening;
	/** Set when the widget stops clicks, or only scrolling, from reaching widgets under it. */
	public boolean blocksClicks;
	public boolean blocksScroll;
	/** Ticks a press must be held before the widget can be dragged. */
	public int dragDeadTime;
	/** The transmit cycle and the var, inv and stat counts the widget's transmit listeners last saw. */
	public int lastTransmitCycle;
	public int varTransmitCount;
	public int invTransmitCount;
	public int statTransmitCount;

	public Widget() {
	}

	/**
	 * Returns an independent copy so the copy constructor's arrays can change without touching the
	 * source; null stays null.
	 */
	public static int[] copyIntArray(int[] source) {
		if (source != null) {
			return Arrays.copyOf(source, source.length);
		}
		return null;
	}

	/**
	 * Reads a one-byte unsigned count (0 to 255) and that many ints. A count of 0 yields null, not
	 * an empty array, so callers test for null.
	 */
	public static int[] readIntArray(PacketBuffer buffer) {
		int count = buffer.readUnsignedByte();
		if (count == 0) {
			return null;
		}
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = buffer.readInt();
		}
		return values;
	}

	/**
	 * Must run before applySyncState builds style children, which read spriteMap.
	 */
	public final void initMaps() {
		spriteMap = new HashMap();
		modelMap = new HashMap();
	}

	/**
	 * Advances the download-and-parse state machine one step per call and returns true when the
	 * request state changed to 2 or to 3 and above; it returns false for any other type, a null
	 * request, no change, or a change to a state below 2. State 0 waits for the response to carry
	 * a version other than -1, state 1 refreshes the request, and other states are left alone.
	 */
	public final boolean applySyncState(WidgetCache cache, HttpDownloader downloader) {
		int index = 0;
		if (type == 11) {
			SyncRequest request = syncRequest;
			if (request != null) {
				switch (request.state) {
					case 0: {
						CachedUrl response = (CachedUrl) request.response;
						// A version of -1 marks a response still in flight, so the request stays
						// unchanged for this call.
						if (response != null && -1 != response.version) {
							byte[] bytes = ((CachedUrl) request.response).data;

							// No data after completion moves the request to state 4.
							if (bytes == null) {
								request.response = null;
								request.state = 4;
							} else {
								// Parse the downloaded component list
								parse: {
									// Any failure to decode the bytes to a JSON object or to read
									// an int version ends in state 6 with the response dropped;
									// break parse skips the remaining steps.
									JSONObject json;
									try {
										ContentBuilder builder = new ContentBuilder(bytes);
										json = (JSONObject) builder.value;
									} catch (UnsupportedEncodingException e) {
										request.response = null;
										request.state = 6;
										break parse;
									}
									if (json == null) {
										request.response = null;
										request.state = 6;
										break parse;
									}

									int version;
									try {
										version = json.getInt("version");
									} catch (Exception e) {
										request.response = null;
										request.state = 6;
										break parse;
									}

									// Versions below 2 hand the object to the request's existing
									// CrmData; version 2 reloads the shared WorldListLoader's list
									// and picks this request's entry by componentId, giving state
									// 7 when none matches. Versions above 2 take neither branch.
									if (version < 2) {
										if (!((CrmData) request.crmData).parse(json, version, downloader)) {
											request.state = 6;
										}
									} else if (version == 2) {
										WorldListLoader loader = WorldListLoader.INSTANCE;
										// Clearing first means entries from an earlier load cannot
										// satisfy the lookup below.
										loader.worlds.clear();

										try {
											loader.revision = version;
											json.getLong("lastfullsyncat");
											json.getLong("lastcardupdatedat");
											loader.loadWorlds(json.getJSONArray("crmcomponents"), loader.revision, downloader);
										} catch (Exception e) {
										}
										request.crmData = (CrmData) loader.worlds.get((String) request.componentId);
										if (request.crmData != null) {
											request.refresh();
											request.state = 1;
										} else {
											request.state = 7;
										}
									}

									// Whenever crmData is set after either branch, the state
									// becomes 1 if it has poses and 2 if it has none, replacing
									// the state chosen above.
									CrmData crm = (CrmData) request.crmData;
									if (crm != null) {
										if (!crm.poses.isEmpty()) {
											request.state = 1;
										} else {
											request.state = 2;
										}
									}

									// Dropping the response ensures it is parsed once.
									request.response = null;
								}
							}
						}
						break;
					}
					case 1:
						request.refresh();
						break;
					default:
						break;
				}

				SyncRequest requestB = syncRequest;
				int stateB = requestB.state;
				// Comparing with syncState makes the child build below run once per state change
				// rather than on every call.
				if (stateB != syncState) {
					syncState = stateB;
					if (stateB < 3) {
						if (stateB != 2) {
							return false;
						}

						pendingRedraw = true;
						CrmData crm = (CrmData) requestB.crmData;
						ArrayList<Pose> poses = crm.poses;
						ArrayList<TextStyle> styles = crm.styles;
						int size = poses.size();
						int styleCount = styles.size();
						// Sized for all poses and styles; index counts up across both loops, e.g.
						// 3 poses and 2 styles fill slots 0 to 4.
						children = new Widget[size + styleCount];

						for (Pose pose : poses) {
							// Each pose child gets type 5 and the pose's image URL; registering
							// the pose's frame in bufferCache under that URL lets fetchMesh decode
							// it later without a new download.
							Widget child = Game.createChild(5, this, index, pose.matrix);
							String url = child.modelUrl = pose.frame.url.toString();
							CachedUrl frame = pose.frame;
							ResourcePair pair = new ResourcePair();
							pair.primary = frame;
							cache.bufferCache.put2(url, pair);
							children[index++] = child;
						}

						for (TextStyle style : styles) {
							Widget child = Game.createChild(4, this, index, style.values);
							child.caption = style.label;
							// The Integer from spriteMap is unboxed, so every style offset needs
							// an entry.
							child.spriteCacheId = (Integer) spriteMap.get(style.offset);
							child.itemIndex = style.scaleX;
							child.itemSpacing = style.scaleY;
							children[index++] = child;
						}
					}

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only successful loads are cached, so a missing sprite is retried on the next call.
	 */
	public final Sprite loadSprite(WidgetCache cache) {
		if (spriteCacheId == -1) {
			return null;
		}

		Sprite cached = (Sprite) cache.smallCache.get(spriteCacheId);
		if (cached != null) {
			return cached;
		}

		Sprite sprite = Game.loadSprite(cache.modelArchive, cache.textureArchive, spriteCacheId, 0);
		if (sprite != null) {
			cache.smallCache.put(sprite, spriteCacheId);
		}
		return sprite;
	}

	/**
	 * Looks in three places in order: a per-widget override in Client.spriteOverrides, the
	 * downloaded image at modelUrl, then the archive id. A URL still downloading returns null from
	 * fetchMesh and falls through to the archive id.
	 */
	public final IndexedSprite loadMesh(WidgetCache cache, boolean highPriority, HttpDownloader downloader) {
		if (modelId != -1) {
			IndexedSprite cached = (IndexedSprite) Client.spriteOverrides.get(cacheId);
			if (cached != null) {
				return cached;
			}
		}

		if (modelUrl != null) {
			IndexedSprite sprite;
			// With any transform active, the transformed copy is cached under the URL plus
			// transform values; for example URL u with flipX set, flipY clear, outline 2 and shift
			// 0 gives the key u1020.
			if (flipX || flipY || outlineWidth != 0 || colorShift != 0) {
				String key = modelUrl + (flipX ? 1 : 0) + (flipY ? 1 : 0) + outlineWidth + colorShift;
				sprite = (IndexedSprite) cache.spareCache.get2(key);
				if (sprite == null) {
					sprite = fetchMesh(cache, downloader);
					if (sprite != null) {
						// Transforms run on a copy so the untransformed sprite held in bufferCache
						// stays reusable.
						sprite = sprite.copy();
						applyMeshTransforms(sprite);
						cache.spareCache.put2(key, sprite);
					}
				}
			} else {
				// With no transforms the fetched sprite is returned as is, shared with
				// bufferCache.
				sprite = fetchMesh(cache, downloader);
			}
			if (sprite != null) {
				return sprite;
			}
		}

		int id = highPriority ? modelIdAlt : modelId;
		if (id != -1) {
			// Cache key packs the id together with the transform flags
			long key = ((flipX ? 1L : 0L) << 38) + ((long) outlineWidth << 36) + id + ((flipY ? 1L : 0L) << 39) + ((long) colorShift << 40);
			IndexedSprite cached = (IndexedSprite) cache.largeCache.get(key);
			if (cached != null) {
				return cached;
			}

			// Here the loaded sprite itself is transformed before caching, unlike the URL path,
			// which transforms a copy.
			IndexedSprite sprite = Game.loadIndexedSprite(cache.modelArchive, id);
			if (sprite != null) {
				applyMeshTransforms(sprite);
				cache.largeCache.put(sprite, key);
				return sprite;
			}
		}

		return null;
	}

	public final TextEditor getEditor() {
		if (skin != null) {
			return skin.root;
		}
		return null;
	}

	public final FaceNormal getFaceNormal() {
		if (skin != null) {
			return skin.handler;
		}
		return null;
	}

	public final KeyModeTable getMaterialInfo() {
		if (skin != null) {
			return skin.state;
		}
		return null;
	}

	/**
	 * Builds a per-row span table from the widget's sprite, cached in tinyCache under the same key
	 * layout as loadMesh. Uses modelIdAlt only when highPriority is requested and it is not -1;
	 * otherwise highPriority is cleared so loadMesh also picks modelId.
	 */
	public final TableEntry buildBounds(WidgetCache cache, boolean highPriority) {
		int id = modelIdAlt;
		if (id == -1) {
			highPriority = false;
		}
		if (!highPriority) {
			id = modelId;
		}
		if (id == -1) {
			return null;
		}

		long key = ((long) colorShift << 40) + ((flipY ? 1L : 0L) << 39) + ((flipX ? 1L : 0L) << 38) + ((long) outlineWidth << 36) + id;
		TableEntry cached = (TableEntry) cache.tinyCache.get(key);
		if (cached != null) {
			return cached;
		}

		// A null downloader makes loadMesh skip the URL image, so the table comes from the
		// override or the archive.
		IndexedSprite mesh = loadMesh(cache, highPriority, null);
		if (mesh == null) {
			return null;
		}

		int width = mesh.originalWidth;
		int height = mesh.originalHeight;
		// Expands the trimmed pixels into a full originalWidth by originalHeight buffer at
		// offsetX, offsetY; pixels outside the trimmed area stay 0.
		int[] buffer = new int[width * height];
		for (int row = 0; row < mesh.height2; row++) {
			for (int col = 0; col < mesh.width2; col++) {
				int targetX = mesh.offsetX + col;
				int targetY = mesh.offsetY + row;
				buffer[targetX + (targetY * mesh.originalWidth)] = mesh.pixels2[col + (row * mesh.width2)];
			}
		}

		int[] left = new int[height];
		int[] size = new int[height];
		// Example: width 5 and row 7,0,0,7,7 give left 1 and size 2, covering the two 0 pixels. A
		// row with no 0 pixel, or all 0, gives left 0 and size 5.
		for (int row = 0; row < height; row++) {
			// first empty pixel of the row, 0 when the row has none
			int start = 0;
			while (start < width && buffer[start + (row * width)] != 0) {
				start++;
			}
			if (start >= width) {
				start = 0;
			}

			// exclusive end after the last empty pixel from start on, width when there is none
			int end = width - 1;
			while (end >= start && buffer[end + (row * width)] != 0) {
				end--;
			}
			if (end < start) {
				end = width;
			} else {
				end++;
			}

			left[row] = start;
			size[row] = end - start;
		}

		TableEntry drawn = new TableEntry(width, height, size, left);
		cache.tinyCache.put(drawn, key);
		return drawn;
	}

	/**
	 * Returns the lit model for the widget's kind and id, animated to frame of the sequence when
	 * one is given. Base models are cached in mediumCache; without a sequence the cached instance
	 * itself is returned, while animation works on a copy from copyToSecond.
	 */
	public final Model loadModel(WidgetCache cache, ObjectDefinition4 sequence, int frame, boolean active, PlayerLook look,
			ObjectDefinition2 npc, ModelOptions override) {
		int kind;
		int id;
		if (active) {
			kind = drawMode;
			id = animationA;
		} else {
			kind = zoom;
			id = bodyPart;
		}
		// Kind 0, or kind 1 with no id, draws nothing.
		if (kind == 0 || (kind == 1 && id == -1)) {
			return null;
		}

		// A mirror override turns NPC kind 6 into the player-look kind 3.
		if (override != null && override.mirror && kind == 6) {
			kind = 3;
		}
		// Key is kind shifted 16 bits plus the id, e.g. kind 4 with id 1234 gives 263378; kinds 2
		// and 6 use the NPC's id instead, and an override ORs its variant in from bit 20.
		int kindBits = kind << 16;
		long key = kindBits + id;
		if (kind == 2 || kind == 6) {
			if (npc == null) {
				return null;
			}
			key = kindBits + npc.id;
		}
		if (override != null) {
			key |= override.variant << 20;
		}

		Model model = (Model) cache.mediumCache.get(key);
		if (model == null) {
			// Default lighting; item models add their own ambient and contrast to it.
			int ambient = 64;
			int contrast = 768;
			ModelData2 data;
			if (kind == 1) {
				data = ModelData2.loadFromArchive(cache.spriteArchive, id);
			} else if (kind == 2) {
				data = npc.getRawModel(null);
			} else if (kind == 3) {
				data = look != null ? buildPlayerModel(look) : null;
			} else if (kind == 4) {
				ItemDefinition item = ItemDefinition.getDefinition(id);
				data = item.getModelData(10);
				ambient = item.ambient + 64;
				contrast = 768 + item.contrast;
			} else if (kind == 6) {
				data = npc.getRawModel(override);
			} else {
				data = null;
			}
			// Kinds without a loader, or parts not yet loaded, return null without caching, so the
			// next call tries again.
			if (data == null) {
				return null;
			}
			model = data.light(ambient, contrast, -50, -10, -50);
			cache.mediumCache.put(model, key);
		}

		if (sequence != null) {
			if (!sequence.isVarpEnabled()) {
				// The frame id's high 16 bits pick a frame set and the low 16 bits the frame in
				// it; 0x00030007 means set 3, frame 7. A set not yet available gives an unanimated
				// copy.
				int frameId = sequence.modelIds[frame];
				TileSetLoader frames = Game.getLoader(frameId >> 16);
				int frameInSet = frameId & 0xffff;
				if (frames == null) {
					return model.copyToSecond(true);
				}
				int[] secondary = sequence.recolors;
				TileSetLoader secondaryFrames;
				int secondaryInSet;
				// A second frame comes from recolors when it has an entry for this frame and that
				// entry's low bits are not 65535; both frames are applied to one copy.
				if (secondary != null && frame < secondary.length) {
					int secondaryId = secondary[frame];
					secondaryFrames = Game.getLoader(secondaryId >> 16);
					secondaryInSet = secondaryId & 0xffff;
				} else {
					secondaryFrames = null;
					secondaryInSet = 0;
				}
				if (secondaryFrames != null && secondaryInSet != 65535) {
					// copyToSecond receives true only when no applied frame is flagged.
					Model animated = model.copyToSecond(!frames.isFlagged(frameInSet) & !secondaryFrames.isFlagged(secondaryInSet));
					animated.animate(frames, frameInSet);
					animated.animate(secondaryFrames, secondaryInSet);
					return animated;
				}
				Model animated = model.copyToSecond(!frames.isFlagged(frameInSet));
				animated.animate(frames, frameInSet);
				return animated;
			}
			// Sequences with isVarpEnabled set render through the sequence itself.
			return sequence.renderSingle(model, frame);
		}
		return model;
	}

	// Builds the head model of a player look, or null while any of its parts is not loaded yet
	private static ModelData2 buildPlayerModel(PlayerLook look) {
		// An NPC transform replaces the whole look with that NPC's model.
		int npcId = look.npcTransformId;
		if (npcId != -1) {
			return ObjectDefinition2.getDefinition(npcId).getRawModel(null);
		}

		// First pass only checks readiness across all 12 slots, so the model is built only once
		// every file is ready and never from a partial set.
		boolean missing = false;
		for (int slot = 0; slot < 12; slot++) {
			int part = look.equipment[slot];
			// Equipment values that pass isItemId name a kit at value minus 256; values of 2048
			// and up name an item at value minus 2048.
			if (PlayerLook.isItemId(part)) {
				ModelDefinition2 kit = ModelDefinition2.load(part - 256);
				if (kit != null) {
					boolean ready = true;
					for (int index = 0; index < 5; index++) {
						int headModel = kit.headModels[index];
						if (headModel != -1 && !ModelDefinition2.secondaryArchive.isFileReady(headModel, 0)) {
							ready = false;
						}
					}
					if (!ready) {
						missing = true;
					}
				}
			}
			if (part >= 2048) {
				ShapeState custom = look.shapeStates == null ? null : look.shapeStates[slot];
				ItemDefinition item = ItemDefinition.getDefinition(part - 2048);
				int gender = look.gender;
				int head = item.femaleHeadModelId;
				int head2 = item.maleExtraModelId;
				// Gender 0 reads femaleHeadModelId and maleExtraModelId, gender 1
				// femaleExtraModelId and noteAnimation; a shape state's startIndex or endIndex,
				// when not -1, replaces the first of the pair for gender 0 or 1.
				if (gender == 1) {
					head = item.femaleExtraModelId;
					head2 = item.noteAnimation;
				}
				if (custom != null && (gender == 0 && custom.startIndex != -1 || gender == 1 && custom.endIndex != -1)) {
					head = gender == 0 ? custom.startIndex : custom.endIndex;
				}
				boolean ready;
				if (head == -1) {
					ready = true;
				} else {
					ready = ItemDefinition.modelArchive.isFileReady(head, 0);
					if (head2 != -1 && !ItemDefinition.modelArchive.isFileReady(head2, 0)) {
						ready = false;
					}
				}
				if (!ready) {
					missing = true;
				}
			}
		}
		if (missing) {
			return null;
		}

		// Second pass merges each kit's head models and each item's one or two models into parts,
		// in slot order, then merges all parts into one model.
		ModelData2[] parts = new ModelData2[12];
		int count = 0;
		for (int slot = 0; slot < 12; slot++) {
			int part = look.equipment[slot];
			if (PlayerLook.isItemId(part)) {
				ModelDefinition2 kit = ModelDefinition2.load(part - 256);
				ModelData2 kitData;
				if (kit != null) {
					ModelData2[] kitParts = new ModelData2[5];
					int kitCount = 0;
					for (int index = 0; index < 5; index++) {
						int headModel = kit.headModels[index];
						if (headModel != -1) {
							kitParts[kitCount++] = ModelData2.loadFromArchive(ModelDefinition2.secondaryArchive, headModel);
						}
					}
					kitData = new ModelData2(kitParts, kitCount);
					// Kit texturesSrc to texturesDst pairs go through replaceFaceColor and
					// colorsDst to colorsSrc pairs through replaceFaceTexture.
					if (kit.texturesSrc != null) {
						for (int index = 0; index < kit.texturesSrc.length; index++) {
							kitData.replaceFaceColor(kit.texturesSrc[index], kit.texturesDst[index]);
						}
					}
					if (kit.colorsDst != null) {
						for (int index = 0; index < kit.colorsDst.length; index++) {
							kitData.replaceFaceTexture(kit.colorsDst[index], kit.colorsSrc[index]);
						}
					}
				} else {
					kitData = null;
				}
				if (kitData != null) {
					parts[count++] = kitData;
				}
			}
			if (part >= 2048) {
				ShapeState custom = look.shapeStates == null ? null : look.shapeStates[slot];
				ItemDefinition item = ItemDefinition.getDefinition(part - 2048);
				int gender = look.gender;
				int head = item.femaleHeadModelId;
				int head2 = item.maleExtraModelId;
				if (gender == 1) {
					head = item.femaleExtraModelId;
					head2 = item.noteAnimation;
				}
				if (custom != null && (gender == 0 && custom.startIndex != -1 || gender == 1 && custom.endIndex != -1)) {
					head = gender == 0 ? custom.startIndex : custom.endIndex;
				}
				ModelData2 itemData;
				if (head == -1) {
					itemData = null;
				} else {
					itemData = ModelData2.loadFromArchive(ItemDefinition.modelArchive, head);
					if (head2 != -1) {
						ModelData2[] pair = { itemData, ModelData2.loadFromArchive(ItemDefinition.modelArchive, head2) };
						itemData = new ModelData2(pair, 2);
					}
					item.applyColours(itemData, custom);
				}
				if (itemData != null) {
					parts[count++] = itemData;
				}
			}
		}

		ModelData2 data = new ModelData2(parts, count);
		// Each of the 5 colour slots recolours its source colour to the chosen palette entry; an
		// index past the palette's end skips that slot.
		for (int index = 0; index < 5; index++) {
			int color = look.colors[index];
			short[] palette = Game.playerColorPalettes[index];
			if (color < palette.length) {
				data.replaceFaceColor(Game.playerColorSources[index], palette[color]);
			}
			int colorAlt = look.colors[index];
			short[] paletteAlt = Game.playerColorPalettesAlt[index];
			if (colorAlt < paletteAlt.length) {
				data.replaceFaceColor(Game.playerColorSourcesAlt[index], paletteAlt[colorAlt]);
			}
		}
		return data;
	}

	/**
	 * True once applySyncState has seen state 2.
	 */
	public final boolean isLoaded() {
		return syncState == 2;
	}

	/**
	 * Decodes the tag markup in caption and hoverText and pushes each non-empty one into editor,
	 * returning true when anything changed. Text inside < and > is a tag: lt, gt and br become <,
	 * > and a newline, any other tag is dropped, and an unclosed < keeps the rest verbatim.
	 * Example: a<br>b<x>c becomes a, newline, bc.
	 */
	public final boolean flushText(TextEditor editor) {
		boolean dirty = false;

		if (caption != null && !caption.isEmpty()) {
			String escaped = caption;
			int unused = StringUtil.DEFAULT;
			StringBuilder out = new StringBuilder(escaped.length());
			int keep = 0;
			int open = -1;

			for (int i = 0; i < escaped.length(); i++) {
				char c = escaped.charAt(i);
				// A new < flushes the text kept so far and restarts the tag, so a stray < before a
				// real tag is kept as text.
				if (c == '<') {
					out.append(escaped.substring(keep, i));
					keep = i;
					open = i;
				} else if (c == '>' && open != -1) {
					String tagText = escaped.substring(open + 1, i);
					if (tagText.equals("lt")) {
						out.append("<");
					} else if (tagText.equals("gt")) {
						out.append(">");
					} else if (tagText.equals("br")) {
						out.append("\n");
					}

					keep = i + 1;
					open = -1;
				}
			}

			if (keep < escaped.length()) {
				out.append(escaped.substring(keep, escaped.length()));
			}

			// The caption counts as a change only when setText reports one; clearing caption
			// afterwards applies it once.
			dirty = dirty | editor.setText(out.toString());
			caption = "";
		}

		if (hoverText != null && !hoverText.isEmpty()) {
			String escaped = hoverText;
			StringBuilder out = new StringBuilder(escaped.length());
			int open = -1;
			int keep = 0;

			for (int i = 0; i < escaped.length(); i++) {
				char c = escaped.charAt(i);
				if (c == '<') {
					out.append(escaped.substring(keep, i));
					keep = i;
					open = i;
				} else if (c == '>' && open != -1) {
					String tagText = escaped.substring(open + 1, i);
					if (tagText.equals("lt")) {
						out.append("<");
					} else if (tagText.equals("gt")) {
						out.append(">");
					} else if (tagText.equals("br")) {
						out.append("\n");
					}

					keep = i + 1;
					open = -1;
				}
			}

			if (keep < escaped.length()) {
				out.append(escaped.substring(keep, escaped.length()));
			}

			String text = out.toString();
			TextLayout2 layout = editor.layout;
			// Hover text replaces the layout's glyphs outright, clearing them and inserting at
			// position 0, and always counts as a change.
			ArrayList glyphs = layout.glyphs;
			glyphs.clear();
			layout.insertText(text, glyphs.size(), 0);
			hoverText = "";
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Reads a byte count and then per entry a kind byte: 0 reads an int, 1 a string, and any other
	 * kind leaves the slot null without reading more. A count of 0 returns null and leaves hasMenu
	 * unchanged; otherwise hasMenu is set.
	 */
	public final Object[] readHandler(PacketBuffer buffer) {
		int count = buffer.readUnsignedByte();
		if (count == 0) {
			return null;
		}

		Object[] values = new Object[count];
		for (int i = 0; i < count; i++) {
			int kind = buffer.readUnsignedByte();
			if (kind == 0) {
				values[i] = new Integer(buffer.readInt());
			} else if (kind == 1) {
				values[i] = buffer.readString();
			}
		}

		hasMenu = true;
		return values;
	}

	/**
	 * Returns the decoded image for modelUrl, or null while the download runs or when it failed.
	 * bufferCache holds one ResourcePair per URL: primary is the pending download, secondary the
	 * decoded sprite.
	 */
	public final IndexedSprite fetchMesh(WidgetCache cache, HttpDownloader downloader) {
		if (modelUrl == null || downloader == null) {
			return null;
		}

		ResourcePair pair = (ResourcePair) cache.bufferCache.get2(modelUrl);
		if (pair == null) {
			String url = modelUrl;
			pair = new ResourcePair();

			// A malformed URL is stored with a null primary, so later calls find the pair and
			// return null without retrying.
			try {
				pair.primary = downloader.enqueue(new URL(url));
			} catch (MalformedURLException e) {
				pair.primary = null;
			}

			cache.bufferCache.put2(modelUrl, pair);
		}

		// A version other than -1 marks the download finished; the data is decoded once and
		// primary dropped, so a download with no data stays null for that URL.
		if (pair.secondary == null && pair.primary != null && -1 != pair.primary.version) {
			if (pair.primary.data != null) {
				pair.secondary = Game.decodeSprite(pair.primary.data);
			}

			pair.primary = null;
		}

		return pair.secondary;
	}

	/**
	 * Changes sprite in place in a fixed order: row flip, column flip, padding, outlines, shadow.
	 */
	public final void applyMeshTransforms(IndexedSprite sprite) {
		// flipX reverses the row order and mirrors offsetY inside originalHeight; e.g.
		// originalHeight 32, height2 20 and offsetY 4 give offsetY 8.
		if (flipX) {
			int[] pixels = new int[sprite.width2 * sprite.height2];
			int index = 0;

			for (int row = sprite.height2 - 1; row >= 0; row--) {
				for (int col = 0; col < sprite.width2; col++) {
					pixels[index++] = sprite.pixels2[col + row * sprite.width2];
				}
			}

			sprite.pixels2 = pixels;
			sprite.offsetY = sprite.originalHeight - sprite.height2 - sprite.offsetY;
		}

		// flipY reverses each row and mirrors offsetX inside originalWidth the same way.
		if (flipY) {
			int[] pixels = new int[sprite.width2 * sprite.height2];
			int index = 0;

			for (int row = 0; row < sprite.height2; row++) {
				for (int col = sprite.width2 - 1; col >= 0; col--) {
					pixels[index++] = sprite.pixels2[col + row * sprite.width2];
				}
			}

			sprite.pixels2 = pixels;
			sprite.offsetX = sprite.originalWidth - sprite.width2 - sprite.offsetX;
		}

		// A trimmed sprite is padded by up to outlineWidth on each side, never past the original
		// bounds, before the outline passes run. Example: originalWidth 32, width2 20, offsetX 1
		// and outline 2 give left 1, right 2, width 23 and offsetX 0.
		if (outlineWidth > 0 && (sprite.originalWidth != sprite.width2 || sprite.originalHeight != sprite.height2)) {
			int left = sprite.offsetX > outlineWidth ? outlineWidth : sprite.offsetX;
			int right = (sprite.offsetX + outlineWidth + sprite.width2) <= sprite.originalWidth ? outlineWidth : (sprite.originalWidth - sprite.offsetX - sprite.width2);
			int top = sprite.offsetY > outlineWidth ? outlineWidth : sprite.offsetY;
			int bottom = (sprite.offsetY + outlineWidth + sprite.height2) <= sprite.originalHeight ? outlineWidth : (sprite.originalHeight - sprite.offsetY - sprite.height2);
			int width = sprite.width2 + left + right;
			int height = sprite.height2 + top + bottom;
			int[] pixels = new int[width * height];

			for (int row = 0; row < sprite.height2; row++) {
				for (int col = 0; col < sprite.width2; col++) {
					int targetX = left + col;
					int targetY = top + row;
					pixels[targetX + targetY * width] = sprite.pixels2[col + row * sprite.width2];
				}
			}

			sprite.pixels2 = pixels;
			sprite.width2 = width;
			sprite.height2 = height;
			sprite.offsetX -= left;
			sprite.offsetY -= top;
		}

		// Width 1 runs one outline pass with 1; width 2 and above adds a second pass with
		// 16777215.
		if (outlineWidth >= 1) {
			sprite.outline(1);
		}

		if (outlineWidth >= 2) {
			sprite.outline(16777215);
		}

		if (colorShift != 0) {
			sprite.shadow(colorShift);
		}
	}

	/**
	 * Linear search over the first valueCount keys; returns fallback when the key is absent,
	 * including when no extras were ever stored.
	 */
	public final Object getExtra(int key, Object fallback) {
		for (int i = 0; i < valueCount; i++) {
			if (keysF2[i] == key) {
				return valuesG2[i];
			}
		}

		return fallback;
	}

	/**
	 * Overwrites the value of an existing key, otherwise appends. Storage starts at 4 slots and
	 * doubles when full, so the fifth key grows both arrays to 8.
	 */
	public final void putExtra(int key, Object value) {
		for (int i = 0; i < valueCount; i++) {
			if (keysF2[i] == key) {
				valuesG2[i] = value;
				return;
			}
		}

		if (valuesG2 == null) {
			keysF2 = new int[4];
			valuesG2 = new Object[4];
		} else if (valueCount == valuesG2.length) {
			keysF2 = Arrays.copyOf(keysF2, keysF2.length * 2);
			valuesG2 = Arrays.copyOf(valuesG2, valuesG2.length * 2);
		}

		keysF2[valueCount] = key;
		valuesG2[valueCount] = value;
		valueCount++;
	}

	/**
	 * Copy constructor. Primitive fields and strings are copied; int, byte and string arrays,
	 * scripts, option groups and children are copied deeply, children through this constructor.
	 * The slot, index and grid arrays, spriteMap, parent and the extra values' objects stay shared
	 * with source, so changing their contents affects both widgets.
	 */
	public Widget(Widget source) {
		hidden = source.hidden;
		baseX = source.baseX;
		baseY = source.baseY;
		baseWidth = source.baseWidth;
		baseHeight = source.baseHeight;
		widthMode = source.widthMode;
		heightMode = source.heightMode;
		xMode = source.xMode;
		yMode = source.yMode;
		lockedSlot = source.lockedSlot;
		relativeX = source.relativeX;
		relativeY = source.relativeY;
		height = source.height;
		parentChildIndex = source.parentChildIndex;
		alternateModelId = source.alternateModelId;
		secondaryZoom = source.secondaryZoom;
		animationFrame = source.animationFrame;
		animationCycle = source.animationCycle;
		spriteAngle = source.spriteAngle;
		spriteBorder = source.spriteBorder;
		spriteShadow = source.spriteShadow;
		tiled = source.tiled;
		lineWidth = source.lineWidth;
		lineDirection = source.lineDirection;
		quantityMode = source.quantityMode;
		hotkeyIndex = source.hotkeyIndex;
		selectedIndex = source.selectedIndex;
		actionLabel = source.actionLabel;
		confirmText = source.confirmText;
		conditionTypes = copyIntArray(source.conditionTypes);
		conditionValues = copyIntArray(source.conditionValues);
		if (source.scripts != null) {
			scripts = new int[source.scripts.length][];
			for (int i = 0; i < source.scripts.length; i++) {
				scripts[i] = copyIntArray(source.scripts[i]);
			}
		}
		itemIds = copyIntArray(source.itemIds);
		itemQuantities = copyIntArray(source.itemQuantities);
		cacheId = source.cacheId;
		parentId = source.parentId;
		type = source.type;
		xOffset = source.xOffset;
		yOffset = source.yOffset;
		width = source.width;
		getSprite = source.getSprite;
		getModel = source.getModel;
		getFont = source.getFont;
		getTexture = source.getTexture;
		getMaterial = source.getMaterial;
		getHitbox = source.getHitbox;
		buildModel = source.buildModel;
		isReady = source.isReady;
		applyText = source.applyText;
		borderColor = source.borderColor;
		fillAlpha = source.fillAlpha;
		readIntArray = source.readIntArray;
		loadRemoteModel = source.loadRemoteModel;
		applyTransforms = source.applyTransforms;
		getParam = source.getParam;
		clickMask = source.clickMask;
		clickable = source.clickable;
		hoverColor = source.hoverColor;
		fontColor = source.fontColor;
		shadowColor = source.shadowColor;
		outlineColor = source.outlineColor;
		textColor = source.textColor;
		lineSpacing = source.lineSpacing;
		textStyle = source.textStyle;
		actionType = source.actionType;
		dragThreshold = source.dragThreshold;
		transparent = source.transparent;
		alignment = source.alignment;
		horizontalAlign = source.horizontalAlign;
		verticalAlign = source.verticalAlign;
		lineHeight = source.lineHeight;
		italic = source.italic;
		modelId = source.modelId;
		modelIdAlt = source.modelIdAlt;
		modelUrl = source.modelUrl;
		frameIndex = source.frameIndex;
		textShadow = source.textShadow;
		outlineWidth = source.outlineWidth;
		colorShift = source.colorShift;
		flipX = source.flipX;
		flipY = source.flipY;
		zoom = source.zoom;
		bodyPart = source.bodyPart;
		drawMode = source.drawMode;
		animationA = source.animationA;
		subModelId = source.subModelId;
		shapeId = source.shapeId;
		fadeIn = source.fadeIn;
		glowA = source.glowA;
		glowB = source.glowB;
		tintA = source.tintA;
		tintB = source.tintB;
		opacity = source.opacity;
		clipLeft = source.clipLeft;
		clipTop = source.clipTop;
		if (source.appearance != null) {
			appearance = new PlayerLook(source.appearance);
		}
		usesTextureMask = source.usesTextureMask;
		isFlipped = source.isFlipped;
		textLines = source.textLines;
		spriteCacheId = source.spriteCacheId;
		caption = source.caption;
		hoverText = source.hoverText;
		itemCount = source.itemCount;
		itemIndex = source.itemIndex;
		itemSpacing = source.itemSpacing;
		noClick = source.noClick;
		modelIndices = copyIntArray(source.modelIndices);
		modelColors = copyIntArray(source.modelColors);
		modelTextures = copyIntArray(source.modelTextures);
		actionNames = source.actionNames != null ? Arrays.copyOf(source.actionNames, source.actionNames.length) : null;
		// The request copy keeps its config, data, state and names but drops the response, so the
		// copy does not take over the source's pending download.
		if (source.syncRequest != null) {
			SyncRequest copy = new SyncRequest(0);
			copy.state = -1;
			copy.config = (SyncConfig) source.syncRequest.config;
			copy.crmData = (CrmData) source.syncRequest.crmData;
			copy.state = source.syncRequest.state;
			copy.label = (String) source.syncRequest.label;
			copy.componentId = (String) source.syncRequest.componentId;
			copy.response = null;
			syncRequest = copy;
		}
		syncState = source.syncState;
		spriteMap = source.spriteMap;
		// modelMap gets a new map with the same entries, while spriteMap above is shared.
		if (source.modelMap != null) {
			modelMap = new HashMap();
			modelMap.putAll(source.modelMap);
		}
		// skin is not carried over, so the copy's editor getters return null until a new one is
		// set.
		skin = null;
		animStartFrame = source.animStartFrame;
		isCycled = source.isCycled;
		if (source.dataBlocksA != null) {
			dataBlocksA = new byte[source.dataBlocksA.length][];
			for (int i = 0; i < source.dataBlocksA.length; i++) {
				dataBlocksA[i] = new byte[source.dataBlocksA[i].length];
				System.arraycopy(source.dataBlocksA[i], 0, dataBlocksA[i], 0, source.dataBlocksA[i].length);
			}
		}
		if (source.dataBlocksB != null) {
			dataBlocksB = new byte[source.dataBlocksB.length][];
			for (int i = 0; i < source.dataBlocksB.length; i++) {
				dataBlocksB[i] = new byte[source.dataBlocksB[i].length];
				System.arraycopy(source.dataBlocksB[i], 0, dataBlocksB[i], 0, source.dataBlocksB[i].length);
			}
		}
		lengthsA = copyIntArray(source.lengthsA);
		lengthsB = copyIntArray(source.lengthsB);
		tooltipText = source.tooltipText;
		optionNames = source.optionNames != null ? Arrays.copyOf(source.optionNames, source.optionNames.length) : null;
		if (source.optionGroups != null) {
			optionGroups = new String[source.optionGroups.length][];
			for (int i = 0; i < source.optionGroups.length; i++) {
				optionGroups[i] = new String[source.optionGroups[i].length];
				System.arraycopy(source.optionGroups[i], 0, optionGroups[i], 0, source.optionGroups[i].length);
			}
		}
		bevelSize = source.bevelSize;
		parent = source.parent;
		childCount = source.childCount;
		childIndex = source.childIndex;
		isMenu = source.isMenu;
		menuLabel = source.menuLabel;
		hasMenu = source.hasMenu;
		slotsS0 = source.slotsS0;
		slotsT0 = source.slotsT0;
		slotsU0 = source.slotsU0;
		slotsV0 = source.slotsV0;
		slotsW0 = source.slotsW0;
		slotsX0 = source.slotsX0;
		slotsY0 = source.slotsY0;
		slotsZ0 = source.slotsZ0;
		slotsA1 = source.slotsA1;
		slotsB1 = source.slotsB1;
		slotsC1 = source.slotsC1;
		slotsD1 = source.slotsD1;
		slotsE1 = source.slotsE1;
		indicesF1 = source.indicesF1;
		slotsG1 = source.slotsG1;
		indicesH1 = source.indicesH1;
		slotsI1 = source.slotsI1;
		indicesJ1 = source.indicesJ1;
		slotsK1 = source.slotsK1;
		slotsL1 = source.slotsL1;
		slotsM1 = source.slotsM1;
		slotsN1 = source.slotsN1;
		slotsO1 = source.slotsO1;
		slotsP1 = source.slotsP1;
		slotsQ1 = source.slotsQ1;
		slotsR1 = source.slotsR1;
		slotsS1 = source.slotsS1;
		slotsT1 = source.slotsT1;
		slotsU1 = source.slotsU1;
		slotsV1 = source.slotsV1;
		slotsW1 = source.slotsW1;
		slotsX1 = source.slotsX1;
		slotsY1 = source.slotsY1;
		slotsZ1 = source.slotsZ1;
		slotsA2 = source.slotsA2;
		slotsB2 = source.slotsB2;
		slotsC2 = source.slotsC2;
		gridD1 = source.gridD1;
		offsetsE1 = copyIntArray(source.offsetsE1);
		offsetsF1 = copyIntArray(source.offsetsF1);
		targetIndex = source.targetIndex;
		selectedText = source.selectedText;
		buttonText = source.buttonText;
		offsetsJ1 = copyIntArray(source.offsetsJ1);
		offsetsK1 = copyIntArray(source.offsetsK1);
		linkedId = source.linkedId;
		if (source.children != null) {
			children = new Widget[source.children.length];
			for (int cloneIndex = 0; cloneIndex < source.children.length; cloneIndex++) {
				children[cloneIndex] = new Widget(source.children[cloneIndex]);
			}
		}
		dragging = source.dragging;
		focused = source.focused;
		focusIndex = source.focusIndex;
		selectionStart = source.selectionStart;
		selectionEnd = source.selectionEnd;
		caretOffset = source.caretOffset;
		offsetsW1 = copyIntArray(source.offsetsW1);
		pendingRedraw = source.pendingRedraw;
		pendingLayout = source.pendingLayout;
		pendingTexture = source.pendingTexture;
		active = source.active;
		hasListener = source.hasListener;
		isClicked = source.isClicked;
		containsMouse = source.containsMouse;
		keyListening = source.keyListening;
		blocksClicks = source.blocksClicks;
		blocksScroll = source.blocksScroll;
		dragDeadTime = source.dragDeadTime;
		lastTransmitCycle = source.lastTransmitCycle;
		varTransmitCount = source.varTransmitCount;
		invTransmitCount = source.invTransmitCount;
		statTransmitCount = source.statTransmitCount;
		// Extras are copied only when present; the arrays are new but the value objects are
		// shared.
		if (source.valueCount > 0) {
			keysF2 = copyIntArray(source.keysF2);
			valuesG2 = source.valuesG2 != null ? Arrays.copyOf(source.valuesG2, source.valuesG2.length) : null;
			valueCount = source.valueCount;
		}
	}
}
