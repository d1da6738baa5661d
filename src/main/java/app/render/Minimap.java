/*
 * Drives a world-map view. load decodes level descriptors from an archive and picks a default
 * level, and setLevel and centerOn switch levels and reset position and zoom. Each frame,
 * updateMarkers eases zoom toward targetZoom, glides the view toward a drag target and dispatches
 * scripts for markers the pointer enters, stays on or leaves. handleClick turns screen points into
 * map points, sends a packet on a quick second click and pans while a press is held. drawFog
 * stamps Game.heatmap points into a cached buffer and blends it onto the canvas. Position fields
 * are level-relative, and -1 marks an unset drag, press or click field.
 */
package app.render;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mapview.ViewState;
import osrs.Client;
import app.map.region.SortUtil;

public final class Minimap {
	/**
	 * Time in milliseconds of the last single click, used to detect a second click within 500 ms.
	 */
	public long lastClickTime;
	public LinkedList pendingEntries;
	public Iterator pendingIterator;
	/**
	 * Heat-map buffer that drawFog keeps across frames until its size, scale, version or coverage
	 * no longer fits.
	 */
	public IndexedSprite blurBuffer;
	/**
	 * layout.loadCounter when the buffer was built; a different value forces a rebuild.
	 */
	public int blurScale;
	public Archive archive;
	public Archive spriteArchive;
	public Archive modelArchive;
	public Sprite mapSource;
	/**
	 * Levels decoded by load, keyed by each level's name.
	 */
	public HashMap levelsById;
	public IndexedSprite2[] tileIcons;
	public HashMap iconSprites;
	/**
	 * Level last chosen by selectLevel; load clears it.
	 */
	public MapRegion pendingLevel;
	/**
	 * The last decoded level with its members flag set, also the fallback target of selectLevel.
	 */
	public MapRegion defaultLevel;
	public MapRegion currentLevel;
	public MapRegion2 layout;
	public ViewState viewState;
	/**
	 * View centre relative to the level; adding bounds.y * 64 and bounds.width * 64 gives absolute
	 * coordinates.
	 */
	public int originX;
	public int originY;
	/**
	 * Glide target set by onPress, -1 when none; updateMarkers moves the view toward it a step per
	 * frame.
	 */
	public int dragX;
	public int dragY;
	public float targetZoom;
	public float zoom;
	/**
	 * Markers picked on the previous frame, compared against the new pick to tell entered, kept
	 * and left markers apart.
	 */
	public HashSet visibleMarkers;
	public int anchorX;
	public int anchorY;
	public int offsetX;
	public int offsetY;
	/**
	 * Screen point where the current press began.
	 */
	public int pressMapX;
	public int pressMapY;
	public int minZoom;
	public int maxZoom;
	public boolean locked;
	public HashSet hoveredMarkers;
	public int hoverX;
	public int hoverY;
	/**
	 * View origin when the current press began; the pan is measured from it.
	 */
	public int pressX;
	public int pressY;
	/**
	 * Screen point of the last single click, for the 25-pixel second-click test.
	 */
	public int clickX;
	public int clickY;
	public final boolean blurEnabled;
	public final HashSet markerSetA;
	public final HashSet markerSetB;
	public final HashSet markerSetC;
	public final HashSet markerSetD;
	public boolean hasFocus;
	public int focusTicks;
	/**
	 * Tile info under the pointer from the last handleClick, or null.
	 */
	public ArchiveEntry hoveredRegion;
	/**
	 * Absolute map coordinates of the heat-map buffer's corner, and Client.updateCount when it was
	 * filled.
	 */
	public int blurOriginX;
	public int blurOriginY;
	public int blurVersion;
	public final int[] zoomSteps;
	public boolean dirty;
	/** Set while the map markers are hidden. */
	public boolean markersHidden;
	/** The frame counter at which the markers were last regenerated. */
	public int lastMarkerUpdate;
	/** The marker categories shown; a category left out is not drawn. */
	public final HashSet iconFlags = new HashSet();
	/** Set to show the coordinate under the pointer (for staff). */
	public boolean showCoordinates;

	public Minimap() {
		visibleMarkers = new HashSet();
		dragX = -1;
		dragY = -1;
		anchorX = -1;
		anchorY = -1;
		offsetX = -1;
		offsetY = -1;
		pressMapX = -1;
		pressMapY = -1;
		minZoom = 3;
		maxZoom = 50;
		locked = false;
		hoveredMarkers = null;
		hoverX = -1;
		hoverY = -1;
		pressX = -1;
		pressY = -1;
		clickX = -1;
		clickY = -1;
		blurEnabled = true;
		markerSetA = new HashSet();
		markerSetB = new HashSet();
		markerSetC = new HashSet();
		markerSetD = new HashSet();
		hasFocus = false;
		focusTicks = 0;
		hoveredRegion = null;
		blurOriginX = -1;
		blurOriginY = -1;
		blurVersion = -1;
		zoomSteps = new int[] {
			1008,
			1009,
			1010,
			1011,
			1012
		};
		dirty = false;
	}

	/**
	 * Each listed value gives roughly level / 25 (25 gives 1, 100 gives 4, 37 gives 1.5); any
	 * other value, including 0, gives 8.
	 */
	public static float zoomForLevel(int level) {
		if (level == 25) {
			return 1.0F;
		} else if (level == 37) {
			return 1.5F;
		} else if (level == 50) {
			return 2.0F;
		} else if (level == 75) {
			return 3.0F;
		} else {
			return level == 100 ? 4.0F : 8.0F;
		}
	}

	/**
	 * For example, originX 100 with bounds.y 50 gives 100 + 3200 = 3300; -1 with no level.
	 */
	public final int getAbsoluteX() {
		return currentLevel == null ? -1 : originX + currentLevel.bounds.y * 64;
	}

	public final int getAbsoluteY() {
		return currentLevel == null ? -1 : originY + currentLevel.bounds.width * 64;
	}

	/**
	 * Scans the levels in HashMap order and returns the first whose regionId equals the argument,
	 * or null.
	 */
	public final MapRegion findLevelByPlane(int plane) {
		Iterator iterator = levelsById.values().iterator();

		MapRegion level;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			level = (MapRegion)iterator.next();
		} while(level.regionId != plane);

		return level;
	}

	/**
	 * mapX = (screenX - anchorX - offsetX * zoom / 2) / zoom + originX; with zoom 2, anchorX 0,
	 * offsetX 100 and screenX 300 that is originX + 100. mapY is subtracted from originY because
	 * screen y grows downward while map y grows upward.
	 */
	public final void handleClick(int screenX, int screenY, boolean doubleClick, boolean singleClick) {
		long now = Game.currentTimeMillis();
		if (currentLevel != null) {
			float mapX = (screenX - anchorX - offsetX * zoom / 2.0F) / zoom + originX;
			int mapY = (int) (originY - (screenY - anchorY - offsetY * zoom / 2.0F) / zoom);
			// Adds the level bounds to look the tile up in absolute coordinates.
			hoveredRegion = currentLevel.findTileInfo((currentLevel.bounds.y * 64) + (int) mapX, (currentLevel.bounds.width * 64) + mapY);
			if (hoveredRegion != null && singleClick) {
				RingBuffer keyState = Client.keyboard;
				// With rights of at least 2 and both key flags set, a click teleports to the
				// hovered tile instead of sending the packet.
				if (Client.rights >= 2 && keyState.isFlagSet(82) && keyState.isFlagSet(81)) {
					Client.teleport(hoveredRegion.y, hoveredRegion.plane, hoveredRegion.x, false);
				} else if (!blurEnabled
					|| -25 <= screenX - clickX && screenX - clickX <= 25 && -25 <= screenY - clickY && screenY - clickY <= 25
					&& now - lastClickTime <= 500L) {
					PooledStream packet = PooledStream.allocateFor(IntTable.ENTRY_81_4, Client.packetWriter.filter);
					packet.buffer.writeIntPermuted(hoveredRegion.pack());
					Client.packetWriter.addChunk(packet);
					lastClickTime = 0L;
				}
			}
		} else {
			hoveredRegion = null;
		}

		// A running glide, neither click flag, or a widget drag in progress cancels press panning.
		if (dragX != -1 && dragY != -1 || !singleClick && !doubleClick || Client.widgetCache.dragState.source != null) {
			pressMapY = -1;
			pressMapX = -1;
			pressY = -1;
			pressX = -1;
		} else {
			// A single click records the press start, so its own pan below moves by zero; later
			// calls with only doubleClick pan from it.
			if (singleClick) {
				pressMapX = screenX;
				pressMapY = screenY;
				pressX = originX;
				pressY = originY;
			}

			if (pressX != -1) {
				int diffX = screenX - pressMapX;
				int diffY = screenY - pressMapY;
				// Pointer moved 40 pixels right at targetZoom 2 gives originX = pressX - 20;
				// passing false keeps the press state for the next call.
				setPosition(pressX - (int)(diffX / targetZoom), pressY + (int)(diffY / targetZoom), false);
			}
		}

		// Recorded after the tests above so the next click is compared with this one.
		if (singleClick) {
			lastClickTime = now;
			clickX = screenX;
			clickY = screenY;
		}
	}

	/**
	 * Must run before the other methods, which read levelsById, layout and viewState.
	 */
	public final void load(CacheGroup mapKnown, CacheGroup mapSprites, CacheGroup map3D, Sprite mapSprite, HashMap mapIconSprites, IndexedSprite2[] mapTileSprites) {
		tileIcons = mapTileSprites;
		archive = mapKnown;
		spriteArchive = mapSprites;
		modelArchive = map3D;
		mapSource = mapSprite;
		iconSprites = new HashMap();
		iconSprites.put(IntTable.ENTRY_0_3, mapIconSprites.get(ContentBuilder.FONT_VERDANA_11));
		iconSprites.put(IntTable.ENTRY_1_2, mapIconSprites.get(ContentBuilder.FONT_VERDANA_13));
		iconSprites.put(IntTable.ENTRY_2_0, mapIconSprites.get(ContentBuilder.FONT_VERDANA_15));
		ViewState loader = new ViewState();
		loader.step = 0;
		loader.ready = false;
		loader.archive = mapKnown;
		viewState = loader;
		// Versions above 237 read group 0; older ones look up the group named "details".
		int detailsGroup = SortUtil.majorVersion > 237 ? 0 : archive.getGroupId("details");
		int[] descriptors = archive.getFileIds(detailsGroup);
		// A null file list decodes zero levels.
		int count = descriptors == null ? 0 : descriptors.length;
		levelsById = new HashMap(count);

		for(int i = 0; i < count; ++i) {
			PacketBuffer buffer = new PacketBuffer(archive.getFile(detailsGroup, descriptors[i]));
			MapRegion data = new MapRegion();
			data.decode(descriptors[i], buffer);
			levelsById.put(data.name, data);
			// A later level with the flag overrides an earlier one; with no flagged level,
			// defaultLevel keeps its prior value, null on a first load.
			if (data.members) {
				defaultLevel = data;
			}
		}

		MapRegion toLoad = defaultLevel;
		// Switches and recentres on the default level's start tile, skipping this when it is
		// already shown.
		if (currentLevel == null || currentLevel != toLoad) {
			setLevel(toLoad);
			centerOn(-1, -1, -1);
		}

		pendingLevel = null;
	}

	/**
	 * Takes absolute map coordinates; a point outside the current level is ignored.
	 */
	public final void onPress(int screenX, int screenY) {
		if (currentLevel != null && currentLevel.containsTile(screenX, screenY)) {
			dragX = screenX - currentLevel.bounds.y * 64;
			dragY = screenY - currentLevel.bounds.width * 64;
		}

	}

	/**
	 * Jumps straight to the absolute point, cancels any glide and, through setPosition, clears
	 * press state.
	 */
	public final void onRelease(int releaseX, int releaseY) {
		if (currentLevel != null) {
			setPosition(releaseX - currentLevel.bounds.y * 64, releaseY - currentLevel.bounds.width * 64, true);
			dragX = -1;
			dragY = -1;
		}

	}

	/**
	 * Does nothing until viewState.ready.
	 */
	public final void updateMarkers(int mouseX, int mouseY, int boundX, int boundY, int canvasW, int canvasH, boolean enrutedObject) {
		if (viewState.ready) {
			if (Game.heatmap != null) {
				zoom = targetZoom;
			} else {
				// Eases by a thirtieth of the current zoom without overshoot: zoom 2 toward 4
				// becomes 2.0667.
				if (zoom < targetZoom) {
					zoom = Math.min(targetZoom, zoom + zoom / 30.0F);
				}

				if (zoom > targetZoom) {
					zoom = Math.max(targetZoom, zoom - zoom / 30.0F);
				}
			}

			// Each step divides the distance by min(8, distance): 100 moves 12, 5 moves 1, so the
			// view slows and lands exactly on the target.
			if (dragX != -1 && dragY != -1) {
				int dx = dragX - originX;
				int dy = dragY - originY;
				if (dx != 0) {
					dx /= Math.min(8, Math.abs(dx));
				}

				if (dy != 0) {
					dy /= Math.min(8, Math.abs(dy));
				}

				setPosition(originX + dx, originY + dy, true);
				// Clears the target once reached so the glide stops.
				if (originX == dragX && originY == dragY) {
					dragX = -1;
					dragY = -1;
				}
			}

			if (enrutedObject) {
				// Canvas width 500 at zoom 2 covers 250 map units, so picking spans originX - 126
				// to originX + 126 including a one-unit border.
				int width = (int)Math.ceil((float)canvasW / zoom);
				int height = (int)Math.ceil((float)canvasH / zoom);
				List objects = layout.pickObjects(originX - width / 2 - 1, originY - height / 2 - 1, originX + width / 2 + 1, originY + height / 2 + 1, boundX, boundY, canvasH, mouseX, mouseY);
				HashSet newSet = new HashSet();
				Iterator iterator = objects.iterator();

				Object[] args;
				while(iterator.hasNext()) {
					Widget2 tile = (Widget2)iterator.next();
					newSet.add(tile);
					args = new Object[]{new Slot(tile.getSpriteId(), tile.primaryArea, tile.secondaryArea), mouseX, mouseY};
					ScriptBuilder builder;
					// Slot 17 for markers still under the pointer, slot 15 for newly entered ones.
					if (visibleMarkers.contains(tile)) {
						builder = ParsedScript.builderWithSlot(17);
					} else {
						builder = ParsedScript.builderWithSlot(15);
					}
					builder.args = args;
					Dispatcher.dispatch(new ParsedScript(builder), 500000, 475000);
				}

				iterator = visibleMarkers.iterator();

				// Markers missing from the new pick get slot 16 for leaving.
				while(iterator.hasNext()) {
					Widget2 tile = (Widget2)iterator.next();
					if (!newSet.contains(tile)) {
						args = new Object[]{new Slot(tile.getSpriteId(), tile.primaryArea, tile.secondaryArea), mouseX, mouseY};
						ScriptBuilder builder = ParsedScript.builderWithSlot(16);
						builder.args = args;
						Dispatcher.dispatch(new ParsedScript(builder), 500000, 475000);
					}
				}

				visibleMarkers = newSet;
			}

		}
	}

	/**
	 * Always replaces layout with a fresh MapRegion2; with a null level it stops there.
	 */
	public final void setLevel(MapRegion toLoad) {
		currentLevel = toLoad;
		layout = new MapRegion2(tileIcons, iconSprites, spriteArchive, modelArchive);
		ViewState loader = viewState;
		if (currentLevel != null) {
			MapRegion region = loader.current == null ? null : (MapRegion)loader.current;
			// Rebuilds the loader only when the region differs from the one it holds, resetting
			// step and ready first.
			if (region == null || currentLevel.regionId != region.regionId) {
				loader.current = currentLevel;
				loader.step = 0;
				loader.ready = false;
				if (SortUtil.majorVersion < 238) {
					loader.rebuildLegacy();
				} else {
					loader.rebuild();
				}
			}

		}
	}

	/**
	 * Does nothing without Game.heatmap; layout.loadCounter must be non-zero because margin
	 * divides by it.
	 */
	public final void drawFog(int screenX, int screenY, int width, int height, int viewWidth, int viewHeight) {
		if (Game.heatmap != null) {
			// Buffer size is 512 more than the drawn area; loadCounter 4 gives a margin of 512 / 8
			// = 64.
			int margin = 512 / (layout.loadCounter * 2);
			int scaledRadius = (int) ((float)(512 + width) / 1.0F);
			int scaledHeight = (int)((float)(512 + height) / 1.0F);
			int absX = getAbsoluteX();
			int halfViewWidth = viewWidth / 2;
			int absY = getAbsoluteY();
			int halfViewHeight = viewHeight / 2;
			// These locals shadow originX and originY and hold absolute coordinates.
			int originY = absY - halfViewHeight - margin;
			int scale = layout.loadCounter;
			int originX = absX - halfViewWidth - margin + margin;
			int blurX = screenX - (originX - blurOriginX) * scale;
			int blurY = screenY - (margin - (originY - blurOriginY)) * scale;
			IndexedSprite blurSprite = blurBuffer;
			// Rebuild the heat map buffer when it no longer covers the view or is out of date
			if (blurSprite == null || blurSprite.width2 != scaledRadius || blurSprite.height2 != scaledHeight || scale != blurScale
					|| Client.updateCount != blurVersion || blurX > 0 || blurY > 0 || scaledRadius + blurX < width || scaledHeight + blurY < height) {
				// A buffer of the right size is zeroed and reused; otherwise a new one is made.
				if (blurSprite != null && blurSprite.width2 == scaledRadius && blurSprite.height2 == scaledHeight) {
					Arrays.fill(blurSprite.pixels2, 0);
				} else {
					blurBuffer = new IndexedSprite(scaledRadius, scaledHeight);
				}

				blurOriginX = getAbsoluteX() - halfViewWidth - margin;
				int bufferOriginY = getAbsoluteY() - halfViewHeight - margin;
				blurOriginY = bufferOriginY;
				int newScale = blurScale = layout.loadCounter;
				Palette palette = Game.heatmap;
				int bufferOriginX = blurOriginX;
				IndexedSprite blurOut = blurBuffer;
				float blurScaleFactor = newScale / 1.0F;
				PooledSlot slot = (PooledSlot) palette.scratch;
				// Kernel radius grows with scale: scale 2 gives radius 36 and a 73 by 73 kernel.
				int radius = (int)(18.0F * blurScaleFactor);
				HashMap gaussianCache = (HashMap) palette.cache;
				if (!gaussianCache.containsKey(radius)) {
					// Build and cache a gaussian kernel for this radius, scaled so its centre is 256
					int size = radius * 2 + 1;
					double[] weights = new double[size];
					// sigma = radius / 3 puts the kernel edge at three standard deviations.
					double sigma = radius / 3.0F;
					int offset = -radius;

					int index;
					for(index = 0; offset <= radius; ++offset) {
						double distance = (double)offset / sigma;
						weights[index++] = Math.exp(-distance * distance / 2.0D) / Math.sqrt(6.283185307179586D) / sigma;
					}

					// Dividing by the squared centre weight makes the centre pixel exactly 256, so
					// one stamp adds 256 at its centre.
					double peak = weights[radius] * weights[radius];
					int[] kernelPixels = new int[size * size];
					int nonZero = 0;

					for(int row = 0; row < size; ++row) {
						for(int col = 0; col < size; ++col) {
							int value = (int)(weights[row] * weights[col] / peak * 256.0D);
							kernelPixels[row * size + col] = value;
							if (nonZero == 0 && value > 0) {
								nonZero = 1;
							}
						}
					}

					IndexedSprite newKernel = new IndexedSprite(size, size, kernelPixels);
					gaussianCache.put(radius, newKernel);
				}

				IndexedSprite kernel = (IndexedSprite)gaussianCache.get(radius);
				int kernelSize = radius * 2 + 1;
				int bufferWidth = blurOut.width2;
				int bufferHeight = blurOut.height2;
				slot.width = kernelSize;
				slot.height = kernelSize;
				System.nanoTime();

				// Each point stamps the kernel additively, centred on its scaled position; y is
				// measured from the bottom because buffer rows run downward.
				for(int point = 0; point < palette.state; ++point) {
					int pointX = palette.keys[point];
					int pointY = ((int[]) palette.values)[point];
					int x = (int)((float)(pointX - bufferOriginX) * blurScaleFactor) - radius;
					int y = (int)(blurOut.height2 - (pointY - bufferOriginY) * blurScaleFactor) - radius;
					slot.x = x;
					slot.y = y;
					int clipWidth = slot.width;
					// Clipping shrinks the stamp at each buffer edge: x = -5 with width 73 leaves
					// 68 columns from x = 0.
					if (x < 0) {
						clipWidth -= 0 - x;
						x = 0;
					}

					if (x + clipWidth > bufferWidth) {
						clipWidth -= x + clipWidth - bufferWidth;
					}

					if (clipWidth < 0) {
						clipWidth = 0;
					}

					int clipHeight = slot.height;
					if (y < 0) {
						clipHeight -= 0 - y;
						y = 0;
					}

					if (y + clipHeight > bufferHeight) {
						clipHeight -= y + clipHeight - bufferHeight;
					}

					if (clipHeight < 0) {
						clipHeight = 0;
					}

					if (clipWidth != 0 && clipHeight != 0) {
						// A stamp cut at the left or top starts that far into the kernel, e.g.
						// column 73 - 68 = 5.
						int kernelX = x == 0 ? kernel.width2 - clipWidth : 0;
						int kernelY = y == 0 ? kernel.height2 - clipHeight : 0;
						int source = kernel.width2 * kernelY + kernelX;
						int target = y * blurOut.width2 + x;

						for(int row = 0; row < clipHeight; ++row) {
							for(int col = 0; col < clipWidth; ++col) {
								blurOut.pixels2[target++] += kernel.pixels2[source++];
							}

							// Skips the unused rest of the kernel row and of the buffer row.
							source += kernel.width2 - clipWidth;
							target += blurOut.width2 - clipWidth;
						}
					}
				}

				System.nanoTime();
				System.nanoTime();

				// Map accumulated intensities to palette colours
				for(int index = 0; index < blurOut.pixels2.length; ++index) {
					int value = blurOut.pixels2[index];
					if (value == 0) {
						blurOut.pixels2[index] = -16777216;
					} else {
						// (value + 63) / 256 sends sums of 193 or more to the first colour, e.g.
						// one stamp centre of 256 gives level 1, capped at the palette length;
						// anything lower becomes opaque black.
						int level = (value + 63) / 256;
						if (level <= 0) {
							blurOut.pixels2[index] = -16777216;
						} else {
							if (level > Palette.colors.length) {
								level = Palette.colors.length;
							}

							blurOut.pixels2[index] = -16777216 | Palette.colors[level - 1];
						}
					}
				}

				System.nanoTime();
				// Records the version and recomputes the buffer's screen offset from the new
				// origin.
				blurVersion = Client.updateCount;
				int rescale = layout.loadCounter;
				blurX = screenX - (originX - blurOriginX) * rescale;
				blurY = screenY - (margin - (originY - blurOriginY)) * rescale;
			}

			Rasterizer2D.fillRectBlended(screenX, screenY, width, height, 0, 128);
			IndexedSprite sprite = blurBuffer;
			// Blits the buffer against the Rasterizer2D clip rectangle; dx is what the canvas
			// skips after each row and dy what the source skips.
			int startX = sprite.offsetX + blurX;
			int startY = sprite.offsetY + blurY;
			int rasterWidth = Rasterizer2D.width;
			int canvasOffset = rasterWidth * startY + startX;
			int rows = sprite.height2;
			int width2 = sprite.width2;
			int dx = rasterWidth - width2;
			int sourcePixelOffset;
			if (startY < Rasterizer2D.clipMinY) {
				int clip = Rasterizer2D.clipMinY - startY;
				rows -= clip;
				sourcePixelOffset = width2 * clip;
				canvasOffset += rasterWidth * clip;
				startY = Rasterizer2D.clipMinY;
			} else {
				sourcePixelOffset = 0;
			}

			if (startY + rows > Rasterizer2D.clipMaxY) {
				rows -= startY + rows - Rasterizer2D.clipMaxY;
			}

			int dy;
			if (startX < Rasterizer2D.clipMinX) {
				dy = Rasterizer2D.clipMinX - startX;
				width2 -= dy;
				sourcePixelOffset += dy;
				canvasOffset += dy;
				dx += dy;
				startX = Rasterizer2D.clipMinX;
			} else {
				dy = 0;
			}

			if (startX + width2 > Rasterizer2D.clipMaxX) {
				int clip = startX + width2 - Rasterizer2D.clipMaxX;
				width2 -= clip;
				dy += clip;
				dx += clip;
			}

			if (width2 > 0 && rows > 0) {
				int[] canvas = Rasterizer2D.pixels;
				int[] source = sprite.pixels2;

				for(int progress = -rows; progress < 0; ++progress) {
					for(int col = -width2; col < 0; ++col) {
						int color = source[sourcePixelOffset++];
						if (color != 0) {
							// Saturating additive blend of the colour at 192/256 intensity
							int redBlue = (color & 0xff00ff) * 192;
							int shaded = (0xff0000 & 192 * color - redBlue) + (redBlue & ~0xff00ff) >>> 8;
							int existingColor = canvas[canvasOffset];
							int sum = shaded + existingColor;
							// Adding red and blue separately from the full sum exposes each
							// channel's carry, which is turned into a 0xFF mask so overflowing
							// channels stay at 255.
							int lowSum = (shaded & 0xff00ff) + (0xff00ff & existingColor);
							int overflow = (sum - lowSum & 0x10000) + (lowSum & 0x1000100);
							canvas[canvasOffset] = overflow - (overflow >>> 8) | sum - overflow;
							++canvasOffset;
						} else {
							++canvasOffset;
						}
					}

					canvasOffset += dx;
					sourcePixelOffset += dy;
				}
			}

		}
	}

	public final void centerOn(int mapX, int mapY, int plane) {
		if (currentLevel != null) {
			// Falls back to the level's start tile when the point has no shape data. The zones take
			// the plane first.
			int[] zone = currentLevel.getShapeData(plane, mapX, mapY);
			if (zone == null) {
				ArchiveEntry tile = currentLevel.tiles;
				zone = currentLevel.getShapeData(tile.plane, tile.x, tile.y);
			}

			// zone holds absolute coordinates, stored relative to the level bounds; the glide is
			// cancelled and zoom snaps to the level's default.
			setPosition(zone[0] - currentLevel.bounds.y * 64, zone[1] - currentLevel.bounds.width * 64, true);
			dragX = -1;
			dragY = -1;
			targetZoom = zoomForLevel(currentLevel.plane);
			zoom = targetZoom;
			pendingEntries = null;
			pendingIterator = null;
			layout.overlayMap = null;
		}
	}

	/**
	 * Picks the first level, in HashMap order, containing the point; if none, it returns unless
	 * changePlane is set, which falls back to defaultLevel.
	 */
	public final void selectLevel(int mapX, int mapY, int plane, boolean changePlane) {
		MapRegion target = null;
		Iterator iterator = levelsById.values().iterator();

		while(iterator.hasNext()) {
			MapRegion level = (MapRegion)iterator.next();
			if (level.containsPoint(plane, mapX, mapY)) {
				target = level;
				break;
			}
		}

		if (target == null) {
			if (!changePlane) {
				return;
			}

			target = defaultLevel;
		}

		// On a new target or a forced change, switches level and centres on its start tile before
		// centring on the requested point.
		if (pendingLevel != target || changePlane) {
			pendingLevel = target;
			MapRegion toLoad = pendingLevel;
			if (currentLevel == null || currentLevel != toLoad) {
				setLevel(toLoad);
				centerOn(-1, -1, -1);
			}

			centerOn(mapX, mapY, plane);
		} else if (changePlane) {
			centerOn(mapX, mapY, plane);
		}

	}

	/**
	 * dirty true clears press state so a held press restarts from the new origin; handleClick
	 * passes false to keep panning.
	 */
	public final void setPosition(int x, int y, boolean dirty) {
		originX = x;
		originY = y;
		Game.currentTimeMillis();
		if (dirty) {
			pressMapX = -1;
			pressMapY = -1;
			pressY = -1;
			pressX = -1;
		}

	}
}
