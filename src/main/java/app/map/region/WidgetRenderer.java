/*
 * Draws a tree of interface widgets into the software rasterizer and steps their animations,
 * finding each widget by scanning an array range for entries whose parent id and parent child
 * index match the caller. drawWidgetGroup starts at a group's roots (parent -1). drawWidgetRange
 * then recurses into container children, dynamic children and attached sub-interface groups,
 * narrowing the clip rectangle at each level and restoring it afterwards. A widget being dragged
 * is skipped in the normal pass, remembered in instance fields and drawn in a second pass, after
 * the rest of the group. After each range, collectItemWidgets appends visible item widgets to a
 * shared static list and publishes it at group or child boundaries, while tickWidgets walks the
 * same tree to advance model frames and rotation angles by the elapsed time.
 */
package app.map.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.render.Actor;
import app.render.ArchiveEntry;
import app.render.Palette;
import app.render.ContentBuilder;
import app.render.Game;
import app.render.IndexedSprite;
import app.render.IndexedSprite2;
import app.render.ItemDefinition;
import app.render.LocType2;
import app.render.MapRegion2;
import app.render.MapView;
import app.render.Minimap;
import app.render.Model;
import engine.MouseHandler;
import app.render.Npc;
import app.render.ObjectDefinition4;
import app.render.Rasterizer;
import app.render.Rasterizer2D;
import app.render.Sprite;
import app.render.TableEntry;
import app.render.TextLayout2;
import app.render.TextEditor;
import app.render.TextLayout;
import app.render.Widget;
import app.render.Widget2;

import input.HoverTracker;
import items.WidgetItem;
import logging.Log2;
import app.render.Normals.FaceNormal;
import app.ui.UrlOpener;
import game.SubInterface;

import osrs.Client;
import osrs.FpsCounter;

public final class WidgetRenderer {

	/**
	 * Shared by every call and every instance: collectItemWidgets appends to it as ranges are
	 * drawn and clears it after publishing at the root or deferred pass, so items from nested
	 * ranges accumulate until then.
	 */
	public static final ArrayList widgetItems = new ArrayList();

	/**
	 * Widgets queued here get clickable set to false and are removed when the root pass of their
	 * group (cacheId >>> 16) reaches collectItemWidgets.
	 */
	public static final ArrayList deferredWidgets = new ArrayList();

	/**
	 * Offsets of the range that held the dragged widget, saved by drawWidgetRange and passed back
	 * in by drawWidgetGroup for the second pass.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Array holding the dragged widget while its draw is deferred; null means nothing is pending.
	 * drawWidgetGroup clears it before and after each group, and collectItemWidgets holds back the
	 * root publish while it is set.
	 */
	public Widget[] pendingWidgets;

	/**
	 * One layout reused by every text-editor widget (type 12); each draw overwrites its bounds,
	 * scroll, selection and colors before use.
	 */
	public final TextLayout clipState;

	/**
	 * Model ids captured from the first widget with content type 324 or 325 (its modelId and
	 * alternateModelId); -1 means not yet captured. Both content types then choose between these
	 * two by the local player's gender.
	 */
	public int savedWidth = -1;
	public int savedHeight = -1;

	public WidgetRenderer(MenuActionHandler menuActionHandler1, MenuActionHandler menuActionHandler2, MenuActionHandler menuActionHandler4, MenuActionHandler menuActionHandler6, MenuActionHandler menuActionHandler20) {
		TextLayout textLayout = new TextLayout();
		textLayout.originX = 0;
		textLayout.originY = 0;
		clipState = textLayout;
	}

	/**
	 * Draws a range of widgets that belong to the given parent.
	 * The parent id -1412584499 marks the pass that draws a deferred dragged widget.
	 */
	public final void drawWidgetRange(Widget[] widgets, int start, int end, int id, int subchildId, int left, int top, int right, int bottom, int offsetX, int offsetY, WidgetCache widgetCache, int deltaTime) {
		for (int i = start; i <= end; i++) {
			Widget widget = widgets[i];
			if (widget != null && widget.parentId == id && widget.parentChildIndex == subchildId && (!widget.clickable)) {
				int aW = widget.relativeX + offsetX;
				int aH = widget.relativeY + offsetY;
				if (widget.type == 3) {
					if (aW == Client.highlightX) {
						if (aH == Client.highlightY) {
							if (widget.width == Client.highlightWidth) {
								if (widget.height == Client.highlightHeight) {
									if (widget.horizontalAlign > 0) {
										if (widget.transparent) {
											if (widget.alignment.value == 0) {
												;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Clips both the 2D and the 3D rasterizer to the parent's rectangle before any child
		// draws; nested calls narrow this, and each container restores it afterwards.
		Rasterizer2D.setClip(left, top, right, bottom);
		Rasterizer.setClip();

		for (int i = start; i <= end; i++) {
			Widget widget = widgets[i];
			// A widget matches either as a child of the given parent or, in the deferred pass, as
			// the current drag source regardless of its parent.
			if (widget != null && (widget.parentId == id && widget.parentChildIndex == subchildId || id == -1412584499 && widget == widgetCache.dragState.source)) {
				// Widgets with both hidden and clickable set are never drawn.
				if (widget.hidden && widget.clickable) {
					continue;
				}
				if (widget.yOffset > 0) {
					// For 324 a gender of 1 restores the captured modelId and any other gender
					// uses the captured alternateModelId; 325 does the reverse.
					if (widget.yOffset == 324) {
						if (savedWidth == -1) {
							savedWidth = widget.modelId;
							savedHeight = widget.alternateModelId;
						}
						if (Game.localPlayer.appearance.gender == 1) {
							widget.modelId = savedWidth;
						} else {
							widget.modelId = savedHeight;
						}
					} else if (widget.yOffset == 325) {
						if (savedWidth == -1) {
							savedWidth = widget.modelId;
							savedHeight = widget.alternateModelId;
						}
						if (Game.localPlayer.appearance.gender == 1) {
							widget.modelId = savedHeight;
						} else {
							widget.modelId = savedWidth;
						}
					} else if (widget.yOffset == 327) {
						// 327 and 328 set zoom to 5, so the type 6 branch below builds the local
						// player's model (bodyPart 0) or the displayed actor's model (bodyPart 1).
						// The yaw swings with the sine of deltaTime / 40, and the & 2047 keeps a
						// negative product such as -256 in range as 1792.
						widget.glowB = 150;
						widget.tintA = (int) (Math.sin((double) deltaTime / 40.0D) * 256.0D) & 2047;
						widget.zoom = 5;
						widget.bodyPart = 0;
					} else if (widget.yOffset == 328) {
						widget.glowB = 150;
						widget.tintA = (int) (Math.sin((double) deltaTime / 40.0D) * 256.0D) & 2047;
						widget.zoom = 5;
						widget.bodyPart = 1;
					}
				}

				int absoluteX = widget.relativeX + offsetX;
				int absoluteY = widget.relativeY + offsetY;
				// horizontalAlign serves as transparency here: 0 draws opaque, and other values
				// blend with 256 - (alpha & 255).
				int alpha = widget.horizontalAlign;
				DragState dragState = widgetCache.dragState;
				HoverTracker hoverTracker = widgetCache.hoverState;
				if (dragState.source == widget) {
					// the dragged widget is remembered and drawn after the rest of its group
					if (id != -1412584499 && !widget.isMenu) {
						// The array and offsets are saved for drawWidgetGroup's second pass; menu
						// widgets are drawn in place instead.
						this.pendingWidgets = widgets;
						this.offsetX = offsetX;
						this.offsetY = offsetY;
						continue;
					}

					// Once a drag has started and the mouse has moved, the widget follows the
					// mouse minus the grab point, clamped to the anchor's box starting at
					// minX/minY. With minX 10, anchor width 200, widget width 40 and mouse minus
					// grab 190, maxX is 210; 40 + 190 exceeds it, so absoluteX becomes 170.
					if (dragState.dragging && dragState.moved) {
						int minX = dragState.minX;
						int minY = dragState.minY;
						Widget container = dragState.anchor;
						int containerWidth = container.width;
						int containerHeight = container.height;
						int dragX = MouseHandler.mouseX - dragState.grabX;
						int dragY = MouseHandler.mouseY - dragState.grabY;
						if (dragX < minX) {
							dragX = minX;
						}
						int widgetWidth = widget.width;
						int maxX = minX + containerWidth;
						absoluteX = widgetWidth + dragX > maxX ? maxX - widgetWidth : dragX;
						if (dragY < minY) {
							dragY = minY;
						}
						int widgetHeight = widget.height;
						int maxY = minY + containerHeight;
						absoluteY = widgetHeight + dragY > maxY ? maxY - widgetHeight : dragY;
					}

					// Non-menu drag sources are drawn translucent: alpha 128 gives a blend of 256
					// - 128 = 128.
					if (!widget.isMenu) {
						alpha = 128;
					}
				}

				int childLeft;
				int childTop;
				int childRight;
				int childBottom;
				// Type 9 lines may have negative width or height, so the box is first normalised
				// to min/max corners, widened by one pixel on the right and bottom to include the
				// end point, then intersected with the parent clip. For absoluteX 50 and width
				// -20, left becomes 30 and right 51 before clamping.
				if (widget.type == 9) {
					childLeft = widget.width + absoluteX;
					childBottom = widget.height + absoluteY;
					int maxX;
					if (childLeft < absoluteX) {
						maxX = absoluteX;
					} else {
						maxX = childLeft;
						childLeft = absoluteX;
					}
					if (childBottom < absoluteY) {
						childTop = childBottom;
						childBottom = absoluteY;
					} else {
						childTop = absoluteY;
					}
					int endX = maxX + 1;
					childBottom++;
					if (childLeft <= left) {
						childLeft = left;
					}
					if (childTop <= top) {
						childTop = top;
					}
					childRight = endX < right ? endX : right;
					if (childBottom >= bottom) {
						childBottom = bottom;
					}
				} else {
					// Other types intersect their own box with the parent clip; the result is the
					// clip passed to any children.
					childRight = widget.width + absoluteX;
					childBottom = widget.height + absoluteY;
					childLeft = absoluteX > left ? absoluteX : left;
					childTop = absoluteY > top ? absoluteY : top;
					if (childRight >= right) {
						childRight = right;
					}
					if (childBottom >= bottom) {
						childBottom = bottom;
					}
				}

				// Drawing goes ahead when the hidden flag is clear, or when the clipped box is
				// non-empty.
				if (!widget.hidden || childLeft < childRight && childTop < childBottom) {
					int contentType = widget.yOffset;
					// Non-zero content types select built-in drawing: 1336 to 1339 continue
					// straight to the next widget, while 1400 to 1402 fall through to the normal
					// type drawing.
					if (contentType != 0) {
						if (contentType == 1336) {
							int width = widget.width;
							if (Client.clientSettings.showFps) {
								// Frame rate and used memory are right-aligned to the widget's
								// right edge, 30 pixels apart.
								int textY = absoluteY + 15;
								Sprite font = Game.smallFont;
								String fpsText = "Fps:" + FpsCounter.fps;
								int rightX = absoluteX + width;
								if (fpsText != null) {
									font.drawText(rightX - font.stringWidth(fpsText), textY, 16776960, -1, fpsText);
								}

								absoluteY += 30;
								Runtime runtime = Runtime.getRuntime();
								// Used heap in kilobytes; above 327680 the memory line takes the
								// second color.
								int usedMemory = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
								int memoryColor = usedMemory > 327680 ? 16711680 : 16776960;
								Sprite memoryFont = Game.smallFont;
								String memoryText = "Mem:" + usedMemory + "k";
								if (memoryText != null) {
									memoryFont.drawText(rightX - memoryFont.stringWidth(memoryText), absoluteY, memoryColor, -1, memoryText);
								}
							}
							continue;
						}

						if (contentType == 1337) {
							// The clip is restored to the parent's rectangle after the frame and
							// overlays so later siblings draw inside it.
							MenuActionHandler.drawFrame(absoluteX, absoluteY, widget.width, widget.height);
							OverlayRenderer.drawOverlays(Game.map, absoluteX, absoluteY, widget.width, widget.height, Client.cycle);
							Rasterizer2D.setClip(left, top, right, bottom);
							continue;
						}

						if (contentType == 1338) {
							// buildBounds yields per-row offsets and widths that act as a mask:
							// the minimap is drawn only inside those rows, and display modes 2 and
							// 5 draw just the mask.
							TableEntry hitbox = widget.buildBounds(Client.widgetCache, false);
							if (hitbox != null) {
								int[] rowWidths = hitbox.rowWidths;
								int[] rowOffsets = hitbox.rowOffsets;
								int height = hitbox.height;
								int width = hitbox.width;
								int displayMode = Game.displayMode;
								if (displayMode != 2 && displayMode != 5) {
									int angle = Client.minimapAngle & 2047;
									try {
										if (Game.minimapBuffer == null) {
											Game.minimapBuffer = Client.createMinimapBuffer();
										}
										// At the default zoom the prebuilt sprite is rotated about
										// the player's point: localPlayerX 3200 gives 3200 / 32 +
										// 48 = 148, and localPlayerY 3200 gives 464 - 100 = 364.
										// Icons are then placed at 1/32 scale.
										if (Client.minimapZoom == Client.defaultMinimapZoom) {
											Rasterizer2D.setClip(absoluteX, absoluteY, width + absoluteX, height + absoluteY);
											int playerX = Client.localPlayerX / 32 + 48;
											int playerY = 464 - Client.localPlayerY / 32;
											Game.minimapSprite.drawRotatedClipped(absoluteX, absoluteY, hitbox.width, hitbox.height, playerX, playerY, angle, 256, absoluteX, absoluteY, rowOffsets, rowWidths);
											Client.drawMinimapIcons(widget, absoluteX, absoluteY, 0.03125F);
										} else {
											// At other zooms the map is rendered into a square
											// canvas of max(width, height) + 16 pixels, rebuilt
											// only when that size changes. zoom is scale / 128, so
											// scale 256 on a 200-pixel canvas covers halfSize =
											// 200 / 2 / 2 = 50 units each way around the player.
											double scale = Client.minimapScale;
											double zoom = scale / 128.0D;
											int size = Math.max(width, height) + 16;
											IndexedSprite canvas = Game.minimapCanvas;
											if (canvas == null || canvas.width2 != size) {
												Game.minimapCanvas = new IndexedSprite(size, size);
											}
											int halfSize = (int) (size / 2 / zoom);
											int startX = Client.localPlayerX - halfSize;
											int startY = Client.localPlayerY - halfSize;
											// The start is divided by 128 with >> 7 and kept no
											// lower than the negative grid padding; the remainder
											// (startX & 127) times zoom becomes a negative pixel
											// shift, so the map moves smoothly within each step of
											// 128.
											int clippedStartX = Math.max(-Game.map.grid.padding, startX >> 7);
											int clippedStartY = Math.max(-Game.map.grid.padding, startY >> 7);
											MapView mapView = Game.map;
											Client.renderMinimap(mapView, Game.minimapCanvas, scale, mapView.cursorX, clippedStartX, clippedStartY, (int) (-(startX & 127) * zoom), (int) (-(startY & 127) * zoom));
											Game.minimapCanvas.drawRotatedClipped(absoluteX, absoluteY, hitbox.width, hitbox.height, size / 2, size / 2, angle, 256, absoluteX, absoluteY, rowOffsets, rowWidths);
											Client.drawMinimapIcons(widget, absoluteX, absoluteY, (float) Client.minimapScale / 128.0F);
										}
									} catch (Exception exception) {
										Client.errorReporter.report("minimap", exception);
									}
								} else {
									Rasterizer2D.setClip(absoluteX, absoluteY, absoluteX + width, absoluteY + height);
									Rasterizer2D.drawMask(absoluteX, absoluteY, rowOffsets, rowWidths);
								}
							}
							Rasterizer2D.setClip(left, top, right, bottom);
							continue;
						}

						if (contentType == 1339) {
							TableEntry hitbox = widget.buildBounds(widgetCache, false);
							if (hitbox != null) {
								int[] rowWidths = hitbox.rowWidths;
								int[] rowOffsets = hitbox.rowOffsets;
								// Display modes below 3 rotate the compass sprite by the minimap
								// angle about its point (25, 25); higher modes draw only the mask.
								if (Game.displayMode < 3) {
									Game.compassSprite.drawRotatedClipped(absoluteX, absoluteY, hitbox.width, hitbox.height, 25, 25, Client.minimapAngle, 256, absoluteX, absoluteY, rowOffsets, rowWidths);
								} else {
									Rasterizer2D.drawMask(absoluteX, absoluteY, rowOffsets, rowWidths);
								}
							}
							Rasterizer2D.setClip(left, top, right, bottom);
							continue;
						}

						if (contentType == 1400) {
							MenuActionHandler.drawScene(absoluteX, absoluteY, widget.width, widget.height, deltaTime, Game.brightness);
						}

						if (widget.yOffset == 1401) {
							int width = widget.width;
							int height = widget.height;
							Minimap minimap = Client.worldMap;
							// Drawn only while the world map view is open; an unloaded layout is
							// loaded first, and if it is still not loaded the labeled block is
							// left without drawing.
							if (minimap.viewState.open) {
								MapRegion2 layout = minimap.layout;
								drawMarkers: {
									if (!layout.loaded) {
										layout.loadRegion(minimap.archive, minimap.currentLevel, Client.membersWorld);
										if (!minimap.layout.loaded) {
											break drawMarkers;
										}
									}

									MapRegion2 region = minimap.layout;
									HashSet markers = minimap.hoveredMarkers;
									int tick = minimap.hoverY;
									int period = minimap.maxZoom;
									IndexedSprite texture = region.compositeTexture;
									if (texture != null) {
										texture.drawScaled(absoluteX, absoluteY, width, height);
										// markers flash during the first half of each period
										if (tick > 0 && tick % period < period / 2) {
											if (region.overlayMap == null) {
												region.rebuildOverlayIndex();
											}
											for (Integer markerId : (HashSet<Integer>) markers) {
												List entries = (List) region.overlayMap.get(markerId);
												if (entries != null) {
													for (Widget2 entry : (List<Widget2>) entries) {
														ArchiveEntry position = entry.secondaryArea;
														// Marker positions are scaled from the region's
														// pixel extent into the widget, with y flipped so
														// larger y sits higher. With originX 0, pixelWidth
														// 400 and widget width 200, position.x 100 lands 50
														// pixels in.
														Rasterizer2D.drawCircle(absoluteX + (position.x - region.originX) * width / region.pixelWidth,
																absoluteY + (height - (position.y - region.originY) * height / region.pixelHeight), 2, 16776960,
																256);
													}
												}
											}
										}
									}
								}
							}
						}

						if (widget.yOffset == 1402) {
							Game.fireEffect.draw(absoluteX, deltaTime);
						}
					}

					int type = widget.type;
					// Containers are skipped when not hidden, clickable and not hovered.
					if (type == 0) {
						if (!widget.hidden && widget.clickable && !hoverTracker.isHovered(widget)) {
							continue;
						}
						if (!widget.hidden) {
							// shadowColor is the vertical scroll and textColor the content height:
							// scroll is clamped to content height minus box height, then to at
							// least 0, so content shorter than the box always sits at scroll 0.
							int scrollY = widget.shadowColor;
							int maxScroll = widget.textColor - widget.height;
							if (scrollY > maxScroll) {
								widget.shadowColor = maxScroll;
							}
							if (widget.shadowColor < 0) {
								widget.shadowColor = 0;
							}
						}

						// Children are shifted by the horizontal (fontColor) and vertical
						// (shadowColor) scroll and clipped to this box; static children come from
						// the index range clickMask..hoverColor under cacheId and childIndex,
						// dynamic ones from the children array with subchild -1.
						drawWidgetRange(widgets, widget.clickMask, widget.hoverColor, widget.cacheId, widget.childIndex, childLeft, childTop, childRight, childBottom, absoluteX - widget.fontColor, absoluteY - widget.shadowColor, widgetCache, deltaTime);
						Widget[] dynamicChildren = widget.children;
						if (dynamicChildren != null) {
							drawWidgetRange(dynamicChildren, 0, dynamicChildren.length - 1, widget.cacheId, -1, childLeft, childTop, childRight, childBottom, absoluteX - widget.fontColor, absoluteY - widget.shadowColor, widgetCache, deltaTime);
						}

						// A container with childIndex -1 may host another group, found in the
						// spare table by its cacheId and drawn through drawWidgetGroup.
						if (widget.childIndex == -1) {
							SubInterface node = (SubInterface) widgetCache.spare.find(widget.cacheId);
							if (node != null) {
								drawWidgetGroup(node.group, childLeft, childTop, childRight, childBottom, absoluteX, absoluteY, widgetCache, deltaTime);
							}
						}

						// Recursion narrowed the clip, so it is reset to the parent's rectangle
						// before later siblings draw.
						Rasterizer2D.setClip(left, top, right, bottom);
						Rasterizer.setClip();
					} else if (type == 11) {
						// Type 11 holds only dynamic children and, when clickable, draws them only
						// while hovered.
						if (widget.clickable && !hoverTracker.isHovered(widget)) {
							continue;
						}
						Widget[] dynamicChildren = widget.children;
						if (dynamicChildren != null) {
							drawWidgetRange(dynamicChildren, 0, dynamicChildren.length - 1, widget.cacheId, -1, childLeft, childTop, childRight, childBottom, absoluteX - widget.fontColor, absoluteY - widget.shadowColor, widgetCache, deltaTime);
						}

						Rasterizer2D.setClip(left, top, right, bottom);
						Rasterizer.setClip();
					}

					if (widget.type == 0 && !widget.hidden) {
						int scrollHeight = widget.textColor;
						int height = widget.height;
						// A scrollbar is drawn right of a visible container only when content is
						// taller than the box. The track is height - 32 (two 16-pixel arrows) and
						// the thumb is proportional with a minimum of 8: for height 100, content
						// 400 and scroll 150, track 68, thumb 17, offset (68 - 17) * 150 / 300 =
						// 25.
						if (scrollHeight > height) {
							int barX = widget.width + absoluteX;
							int scrollY = widget.shadowColor;
							IndexedSprite2[] arrows = Game.scrollbarSprites;
							arrows[0].drawClipped(barX, absoluteY);
							arrows[1].drawClipped(barX, absoluteY + height - 16);
							int trackY = absoluteY + 16;
							int trackHeight = height - 32;
							Rasterizer2D.fillRect(barX, trackY, 16, trackHeight, 2301979);
							int thumbHeight = trackHeight * height / scrollHeight;
							if (thumbHeight < 8) {
								thumbHeight = 8;
							}
							int thumbOffset = (trackHeight - thumbHeight) * scrollY / (scrollHeight - height);
							int thumbY = trackY + thumbOffset;
							Rasterizer2D.fillRect(barX, thumbY, 16, thumbHeight, 5063219);
							// Lines of one color on the thumb's left and top and another on its
							// right and bottom, each two pixels deep, outline it.
							Rasterizer2D.drawVerticalLine(barX, thumbY, thumbHeight, 7759444);
							int innerX = barX + 1;
							Rasterizer2D.drawVerticalLine(innerX, thumbY, thumbHeight, 7759444);
							Rasterizer2D.drawHorizontalLine(barX, thumbY, 16, 7759444);
							int innerY = absoluteY + 17 + thumbOffset;
							Rasterizer2D.drawHorizontalLine(barX, innerY, 16, 7759444);
							Rasterizer2D.drawVerticalLine(barX + 15, thumbY, thumbHeight, 3353893);
							Rasterizer2D.drawVerticalLine(barX + 14, innerY, thumbHeight - 1, 3353893);
							Rasterizer2D.drawHorizontalLine(barX, absoluteY + 15 + thumbOffset + thumbHeight, 16, 3353893);
							Rasterizer2D.drawHorizontalLine(innerX, absoluteY + 14 + thumbOffset + thumbHeight, 15, 3353893);
						}
					}

					int drawType = widget.type;
					if (drawType != 1) {
						if (drawType == 3) {
							int baseColor;
							int color;
							// When the variable conditions hold, the rectangle uses textStyle with
							// dragThreshold as hover color, otherwise lineSpacing with actionType;
							// a hover color of 0 keeps the base color.
							if (meetsVarConditions(widget)) {
								baseColor = widget.textStyle;
								if (!hoverTracker.isHovered(widget)) {
									color = baseColor;
								} else {
									color = widget.dragThreshold;
									if (color == 0) {
										color = baseColor;
									}
								}
							} else {
								baseColor = widget.lineSpacing;
								if (!hoverTracker.isHovered(widget)) {
									color = baseColor;
								} else {
									color = widget.actionType;
									if (color == 0) {
										color = baseColor;
									}
								}
							}

							// transparent means filled: alignment value 1 draws a gradient from
							// lineSpacing to textStyle, 2 the same gradient blended by the two
							// align bytes, and anything else a flat fill that blends only when
							// alpha is non-zero.
							if (widget.transparent) {
								int fillMode = widget.alignment.value;
								if (fillMode == 1) {
									Rasterizer2D.fillGradient(absoluteX, absoluteY, widget.width, widget.height, widget.lineSpacing, widget.textStyle);
								} else if (fillMode == 2) {
									Rasterizer2D.fillGradientBlended(absoluteX, absoluteY, widget.width, widget.height, widget.lineSpacing, widget.textStyle, 255 - (widget.horizontalAlign & 255), 255 - (widget.verticalAlign & 255));
								} else if (alpha == 0) {
									Rasterizer2D.fillRect(absoluteX, absoluteY, widget.width, widget.height, color);
								} else {
									Rasterizer2D.fillRectBlended(absoluteX, absoluteY, widget.width, widget.height, color, 256 - (alpha & 255));
								}
							} else if (alpha == 0) {
								Rasterizer2D.drawRect(absoluteX, absoluteY, widget.width, widget.height, color);
							} else {
								// A translucent outline is built from four blended lines; the
								// sides start one row down and are two rows shorter so corner
								// pixels are not blended twice, and are dropped when height is
								// below 3.
								int width = widget.width;
								int height = widget.height;
								int blend = 256 - (alpha & 255);
								Rasterizer2D.blendHorizontalLine(absoluteX, absoluteY, width, color, blend);
								Rasterizer2D.blendHorizontalLine(absoluteX, absoluteY + height - 1, width, color, blend);
								if (height >= 3) {
									int sideY = absoluteY + 1;
									height -= 2;
									Rasterizer2D.blendVerticalLine(absoluteX, sideY, height, color, blend);
									Rasterizer2D.blendVerticalLine(width + absoluteX - 1, sideY, height, color, blend);
								}
							}
						} else if (drawType == 4) {
							Sprite font = widget.loadSprite(widgetCache);
							if (font != null) {
								String text = widget.caption;
								int color;
								if (meetsVarConditions(widget)) {
									color = widget.textStyle;
									if (hoverTracker.isHovered(widget)) {
										int hoverColor = widget.dragThreshold;
										if (hoverColor != 0) {
											color = hoverColor;
										}
									}
									if (!widget.hoverText.isEmpty()) {
										text = widget.hoverText;
									}
								} else {
									color = widget.lineSpacing;
									if (hoverTracker.isHovered(widget)) {
										int hoverColor = widget.actionType;
										if (hoverColor != 0) {
											color = hoverColor;
										}
									}
								}

								// For hidden text widgets with an item id, the text becomes the
								// item name, plus a formatted amount when the item stacks or the
								// amount is not 1, provided the amount is not -1.
								if (widget.hidden) {
									int itemId = widget.selectedIndex;
									if (itemId != -1) {
										ItemDefinition item = ItemDefinition.getDefinition(itemId);
										text = item.name;
										if (text == null) {
											text = "null";
										}

										if ((item.stackable == 1 || widget.hotkeyIndex != 1) && widget.hotkeyIndex != -1) {
											StringBuilder builder = new StringBuilder().append(Game.colorTag(16748608))
													.append(text).append("</col> x");
											String amount = Integer.toString(widget.hotkeyIndex);
											// insert thousands separators
											for (int index = amount.length() - 3; index > 0; index -= 3) {
												// Works from the right in steps of 3: "1234567"
												// becomes "1234,567" and then "1,234,567".
												amount = amount.substring(0, index) + "," + amount.substring(index);
											}
											String suffix;
											// Length counts the commas: ten or more characters
											// show the leading part as millions, seven to nine
											// show thousands, and shorter strings are shown whole.
											// "12,345,678" gives "12M", "100,000" gives "100K" and
											// "99,999" stays as is; the long cases add the full
											// figure in parentheses.
											if (amount.length() > 9) {
												suffix = " " + Game.colorTag(65408) + amount.substring(0, amount.length() - 8) + "M  (" + amount
														+ ")</col>";
											} else {
												StringBuilder suffixBuilder;
												if (amount.length() > 6) {
													suffixBuilder = new StringBuilder(" ");
													suffixBuilder.append(Game.colorTag(16777215));
													suffixBuilder.append(amount.substring(0, amount.length() - 4));
													suffixBuilder.append("K  (");
													suffixBuilder.append(amount);
													suffixBuilder.append(")</col>");
												} else {
													suffixBuilder = new StringBuilder(" ");
													suffixBuilder.append(Game.colorTag(16776960));
													suffixBuilder.append(amount);
													suffixBuilder.append("</col>");
												}
												suffix = suffixBuilder.toString();
											}
											text = builder.append(suffix).toString();
										}
									}
								}

								// The widget recorded as lastWidget shows "Please wait..." in the
								// base color, overriding any item text.
								if (widgetCache.lastWidget == widget) {
									color = widget.lineSpacing;
									text = "Please wait...";
								}

								// Placeholders are substituted only in non-hidden widgets, so item
								// names are never scanned for %n.
								if (!widget.hidden) {
									text = formatText(text, widget);
								}

								int width = widget.width;
								int height = widget.height;
								int shadow = widget.noClick ? 0 : -1;
								int transparency = widget.horizontalAlign;
								int[] palette = Palette.colors;
								font.drawTextWrapped(text, absoluteX, absoluteY, width, height, color, shadow, 255 - (transparency & 255), widget.itemIndex, widget.itemSpacing, widget.itemCount);
							}
						} else if (drawType == 5) {
							if (!widget.hidden) {
								// Non-hidden sprite widgets pick their image by whether the
								// variable conditions hold; hidden ones show an item icon at least
								// 36 by 32, or the plain image when no item is set.
								IndexedSprite sprite = widget.loadMesh(widgetCache, meetsVarConditions(widget), Game.spriteCache);
								if (sprite != null) {
									sprite.draw(absoluteX, absoluteY);
								}
							} else {
								int itemId = widget.selectedIndex;
								IndexedSprite sprite;
								if (itemId != -1) {
									sprite = ItemDefinition.buildIcon(itemId, widget.hotkeyIndex, widget.spriteBorder, widget.spriteShadow, widget.quantityMode, false, Math.max(36, widget.width), Math.max(32, widget.height));
								} else {
									sprite = widget.loadMesh(widgetCache, false, Game.spriteCache);
								}

								if (sprite != null) {
									int spriteWidth = sprite.originalWidth;
									int spriteHeight = sprite.originalHeight;
									if (!widget.tiled) {
										int width = widget.width;
										// Scale is fixed point with 4096 at natural size: a
										// 72-pixel widget over a 36-pixel sprite gives 8192.
										int scale = width * 4096 / spriteWidth;
										int angle = widget.spriteAngle;
										// Rotation takes precedence over transparency, then an
										// exact-size draw, then stretching.
										if (angle != 0) {
											sprite.drawRotatedScaled(width / 2 + absoluteX, widget.height / 2 + absoluteY, angle, scale);
										} else if (alpha != 0) {
											sprite.drawScaledAlpha(absoluteX, absoluteY, width, widget.height, 256 - (alpha & 255));
										} else if (width == spriteWidth && widget.height == spriteHeight) {
											sprite.draw(absoluteX, absoluteY);
										} else {
											sprite.drawScaled(absoluteX, absoluteY, width, widget.height);
										}
									} else {
										// Tiling clips to the widget and repeats the sprite over
										// ceil(width / spriteWidth) columns and as many rows:
										// width 50 with a 16-pixel sprite gives (15 + 50) / 16 = 4
										// columns, the last cut by the clip.
										Rasterizer2D.intersectClip(absoluteX, absoluteY, widget.width + absoluteX, widget.height + absoluteY);
										int columns = (spriteWidth - 1 + widget.width) / spriteWidth;
										int rows = (spriteHeight - 1 + widget.height) / spriteHeight;
										for (int column = 0; column < columns; column++) {
											for (int row = 0; row < rows; row++) {
												int angle = widget.spriteAngle;
												if (angle != 0) {
													sprite.drawRotatedScaled(spriteWidth * column + spriteWidth / 2 + absoluteX, spriteHeight * row + spriteHeight / 2 + absoluteY, angle, 4096);
												} else if (alpha != 0) {
													sprite.drawAlpha(spriteWidth * column + absoluteX, spriteHeight * row + absoluteY, 256 - (alpha & 255));
												} else {
													sprite.draw(spriteWidth * column + absoluteX, spriteHeight * row + absoluteY);
												}
											}
										}
										// Restores the parent clip after the intersection above.
										Rasterizer2D.setClip(left, top, right, bottom);
									}
								}
							}
						} else if (drawType == 6) {
							// The conditions choose between two animation ids; -1 means no
							// animation and frame -1.
							boolean active = meetsVarConditions(widget);
							int animationId;
							if (active) {
								animationId = widget.shapeId;
							} else {
								animationId = widget.subModelId;
							}

							Model model = null;
							ObjectDefinition4 animation;
							int frame;
							if (animationId != -1) {
								animation = ObjectDefinition4.getDefinition(animationId);
								frame = widget.animationFrame;
							} else {
								animation = null;
								frame = -1;
							}

							int itemId = widget.selectedIndex;
							int heightOffset;
							if (itemId != -1) {
								// Item models use the variant for the stored amount; heightOffset,
								// half of extentNeg, is applied only in the hidden-flag draw
								// below.
								model = ItemDefinition.getDefinition(itemId).getVariant(widget.hotkeyIndex).getModel(1);
								if (model != null) {
									model.computeBounds();
									heightOffset = model.extentNeg / 2;
								} else {
									heightOffset = 0;
								}
							} else {
								// Without an item, zoom selects the model source: 5 the local
								// player or displayed actor by bodyPart, 7 this widget's
								// appearance posed by the displayed actor's primary target, 8 an
								// object by bodyPart with default scene settings, 9, 6 and 2
								// helper lookups, and any other value the local model lookup.
								int modelType = widget.zoom;
								if (modelType == 5) {
									if (widget.bodyPart == 0) {
										model = Game.localPlayer.appearance.createModel(null, -1, null, -1);
									} else {
										Npc npc = Client.getDisplayedActor();
										if (npc != null) {
											model = npc.buildModel();
										}
									}
								} else if (modelType == 7) {
									Actor actor = Client.getDisplayedActor();
									if (actor != null) {
										model = widget.appearance.createModel(null, -1, ObjectDefinition4.getDefinition(actor.primaryTarget.id), actor.primaryTarget.frame);
									}
								} else if (modelType == 8) {
									int objectId = widget.bodyPart;
									if (objectId != -1) {
										model = LocType2.load(objectId).getAnimatedModel(SceneDefaults.DEFAULTS, 10, 0, null, 0, 0, 0, animation, frame);
									}
								} else if (modelType == 9) {
									model = MenuActionHandler.getDefinitionModel(widget, animation, frame);
								} else if (modelType == 6) {
									model = MenuActionHandler.getNpcModel(widget, animation, frame, active);
								} else if (modelType == 2) {
									model = MenuActionHandler.getTransformedModel(widget, animation, frame, active);
								} else {
									model = MenuActionHandler.getLocalModel(widget, animation, frame, active);
								}
								heightOffset = 0;
							}

							// The model is centred in the widget; opacity is the camera distance,
							// and cameraY and cameraZ are that distance times the table sine and
							// cosine of the pitch glowB, shifted down 16 bits.
							Rasterizer.setOrigin(widget.width / 2 + absoluteX, widget.height / 2 + absoluteY);
							int zoom = widget.opacity;
							int[] sinTable = Rasterizer.sinTable;
							int pitch = widget.glowB;
							int cameraY = sinTable[pitch] * zoom >> 16;
							int cameraZ = zoom * Rasterizer.cosTable[pitch] >> 16;
							if (model != null) {
								Rasterizer.selectPipeline(false);
								// Non-hidden widgets use only yaw and pitch; hidden ones add tintB
								// and fadeIn rotations, a glowA offset and heightOffset, and draw
								// orthographically when usesTextureMask is set.
								if (!widget.hidden) {
									model.drawPerspective(widget.tintA, 0, widget.glowB, 0, cameraY, cameraZ);
								} else {
									model.computeBounds();
									int glowA = widget.glowA;
									if (widget.usesTextureMask) {
										model.drawOrtho(widget.tintA, widget.tintB, widget.glowB, widget.fadeIn, heightOffset + glowA + cameraY, glowA + cameraZ, widget.opacity);
									} else {
										model.drawPerspective(widget.tintA, widget.tintB, widget.glowB, widget.fadeIn, heightOffset + glowA + cameraY, glowA + cameraZ);
									}
								}
							}

							Rasterizer.setClip();
						} else if (drawType == 8) {
							if (hoverTracker.isTooltipVisible(widget)) {
								ContentBuilder fontKey = ContentBuilder.FONT_P12;
								Sprite font = (Sprite) Client.fonts.get(fontKey);
								String text = formatText(widget.caption, widget);
								// The tooltip is measured first: lines split at <br>, width is the
								// widest line, and height adds font height + 1 per line, before 6
								// and 7 pixels of padding.
								int boxHeight = 0;
								int boxWidth = 0;

								while (!text.isEmpty()) {
									String rest = "";
									int lineEnd = text.indexOf("<br>");
									if (lineEnd != -1) {
										String line = text.substring(0, lineEnd);
										rest = text.substring(lineEnd + 4);
										text = line;
									}

									int lineWidth = font.stringWidth(text);
									if (lineWidth > boxWidth) {
										boxWidth = lineWidth;
									}

									boxHeight += font.height + 1;
									text = rest;
								}

								boxWidth += 6;
								boxHeight += 7;
								// The box sits 5 pixels below the widget, right-aligned 5 pixels
								// inside its right edge, never left of absoluteX + 5, and pulled
								// back inside the parent's right and bottom clip. With x 100,
								// width 50 and box width 80: 100 + 50 - 5 - 80 = 65, raised to
								// 105.
								int boxX = widget.width + absoluteX - 5 - boxWidth;
								int boxY = widget.height + absoluteY + 5;
								absoluteX += 5;
								if (boxX < absoluteX) {
									boxX = absoluteX;
								}

								if (boxWidth + boxX > right) {
									boxX = right - boxWidth;
								}

								if (boxHeight + boxY > bottom) {
									boxY = bottom - boxHeight;
								}

								Rasterizer2D.fillRect(boxX, boxY, boxWidth, boxHeight, 16777120);
								Rasterizer2D.drawRect(boxX, boxY, boxWidth, boxHeight, 0);
								// Lines are drawn 3 pixels in from the box edge, the first
								// baseline font height + 2 below its top.
								int lineY = font.height + boxY + 2;
								String remaining = formatText(widget.caption, widget);

								while (!remaining.isEmpty()) {
									int lineEnd = remaining.indexOf("<br>");
									String line;
									if (lineEnd != -1) {
										line = remaining.substring(0, lineEnd);
										remaining = remaining.substring(lineEnd + 4);
									} else {
										line = remaining;
										remaining = "";
									}

									font.drawText(boxX + 3, lineY, 0, -1, line);
									lineY = font.height + 1 + lineY;
								}
							}
						} else if (drawType == 9) {
							int startY;
							int endY;
							int endX;
							// lineDirection draws from the bottom-left corner up to the top-right,
							// otherwise from top-left to bottom-right.
							if (widget.lineDirection) {
								startY = widget.height + absoluteY;
								endX = widget.width + absoluteX;
								endY = absoluteY;
							} else {
								endX = widget.width + absoluteX;
								endY = widget.height + absoluteY;
								startY = absoluteY;
							}

							int lineWidth = widget.lineWidth;
							// A line width of 1 uses the thin line routine; any other width goes
							// to the thick one.
							if (lineWidth == 1) {
								Rasterizer2D.drawLine(absoluteX, startY, endX, endY, widget.lineSpacing);
							} else {
								Rasterizer2D.drawThickLine(absoluteX, startY, endX, endY, lineWidth, widget.lineSpacing);
							}
						} else if (drawType == 12) {
							TextEditor textEditor = widget.getEditor();
							FaceNormal style = widget.getFaceNormal();
							// Drawn only with an editor, a style and an editor reporting ready;
							// the shared layout gets fresh bounds, scroll, selection range and
							// caret visibility each time.
							if (textEditor != null) {
								TextLayout2 text = textEditor.text;
								if (style != null && textEditor.ready) {
									Sprite font = widget.loadSprite(widgetCache);
									if (font != null) {
										int width = widget.width;
										int height = widget.height;
										int scrollX = textEditor.scrollX;
										int scrollY = textEditor.scrollY;
										int selectionStart = textEditor.selectEnd;
										int selectionEnd = textEditor.caret;
										boolean cursorVisible = textEditor.isCaretVisible();
										TextLayout layout = clipState;
										layout.setLayout(absoluteX, absoluteY, width, height, scrollX, scrollY, selectionStart, selectionEnd, cursorVisible);
										int shadow;
										if (widget.noClick) {
											shadow = widget.spriteShadow;
										} else {
											shadow = -1;
										}

										// An unfocused empty editor shows its placeholder in the
										// style's color; otherwise text uses the widget's
										// lineSpacing color. noClick chooses spriteShadow as caret
										// color, else -1.
										if (!textEditor.focused && text.isEmpty()) {
											layout.textColor = style.color;
											layout.caretColor = shadow;
											layout.highlightColor = style.highlightColor;
											layout.selectionColor = style.secondaryColor;
											layout.drawText(textEditor.placeholder, font);
										} else {
											layout.textColor = widget.lineSpacing;
											layout.caretColor = shadow;
											layout.highlightColor = style.highlightColor;
											layout.selectionColor = style.secondaryColor;
											layout.drawText(text, font);
										}
										Rasterizer2D.setClip(left, top, right, bottom);
									}
								}
							}
						}
					}
				}
			}
		}

		// Item widgets of this same range are gathered after drawing, with the same parent, clip
		// and offsets.
		collectItemWidgets(widgets, start, end, id, subchildId, left, top, right, bottom, offsetX, offsetY, widgetCache);
	}

	/**
	 * Checks whether all of the widget's variable conditions hold.
	 */
	public final boolean meetsVarConditions(Widget widget) {
		// Null conditions count as not met and an empty array passes. Each condition compares the
		// script value at its index: type 2 needs value < expected, 3 needs value > expected, 4
		// needs value != expected, any other type equality; type 2 with value 5 and expected 5
		// fails.
		if (widget.conditionTypes != null) {
			for (int i = 0; i < widget.conditionTypes.length; i++) {
				int value = MenuActionHandler.evaluateScript(widget, i);
				int expected = widget.conditionValues[i];
				if (widget.conditionTypes[i] == 2) {
					if (value >= expected) {
						return false;
					}
				} else if (widget.conditionTypes[i] == 3) {
					if (value <= expected) {
						return false;
					}
				} else if (widget.conditionTypes[i] == 4) {
					if (value == expected) {
						return false;
					}
				} else if (value != expected) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public final void updateGroup(int group, WidgetCache widgetCache, int deltaTime) {
		// Only groups the cache reports loaded are ticked, starting from root widgets (parent -1,
		// subchild -1).
		if (widgetCache.loadGroup(group)) {
			Widget[] widgets = widgetCache.widgets[group];
			tickWidgets(widgets, 0, widgets.length - 1, -1, -1, widgetCache, deltaTime);
		}
	}

	/**
	 * Advances model animations and rotations of widgets.
	 */
	public final void tickWidgets(Widget[] children, int start, int end, int id, int subchildId, WidgetCache widgetCache, int deltaTime) {
		ObjectDefinition4 objectDefinition2;

		for (int i = start; i <= end; i++) {
			Widget widget = children[i];
			if (widget != null && widget.parentId == id && widget.parentChildIndex == subchildId) {
				// Only widgets with both hidden and clickable set are skipped, as in the draw
				// pass.
				if (!widget.hidden || !widget.clickable) {
					if (widget.type == 0) {
						// Containers recurse as in drawWidgetRange: static range, dynamic
						// children, then any group attached under the cacheId. A non-hidden
						// clickable container is walked only while hovered.
						if (widget.hidden || !widget.clickable || widgetCache.hoverState.isHovered(widget)) {
							tickWidgets(children, widget.clickMask, widget.hoverColor, widget.cacheId, widget.childIndex, widgetCache, deltaTime);
							Widget[] dynamicChildren = widget.children;
							if (dynamicChildren != null) {
								tickWidgets(dynamicChildren, 0, dynamicChildren.length - 1, widget.cacheId, -1, widgetCache, deltaTime);
							}

							if (widget.childIndex == -1) {
								int widgetId = widget.cacheId;
								SubInterface alternative = (SubInterface) widgetCache.spare.find(widgetId);
								if (alternative != null) {
									updateGroup(alternative.group, widgetCache, deltaTime);
								}
							}
						}
					}

					if (widget.type == 6) {
						// -1 in both ids means no animation to step.
						if (widget.subModelId != -1 || widget.shapeId != -1) {
							boolean objectDefinition;
							if (meetsVarConditions(widget)) {
								objectDefinition = true;
							} else {
								objectDefinition = false;
							}

							int modelId;
							if (objectDefinition) {
								modelId = widget.shapeId;
							} else {
								modelId = widget.subModelId;
							}

							if (modelId != -1) {
								objectDefinition2 = ObjectDefinition4.getDefinition(modelId);
								if (!objectDefinition2.isVarpEnabled()) {
									// Adds the elapsed time to the frame cycle, then steps through
									// as many frames as that time covers. Past the last frame it
									// steps back by scale, and an out-of-range result
									// restarts at 0. For example, with lengths {5,5,5}, frame 2,
									// cycle 4 and delta 3: cycle becomes 7, then 2; frame becomes
									// 3, and 3 - 3 = 0.
									widget.animationCycle += deltaTime;

									while (widget.animationCycle > objectDefinition2.modelTypes[widget.animationFrame]) {
										widget.animationCycle -= objectDefinition2.modelTypes[widget.animationFrame];
										++widget.animationFrame;
										if (widget.animationFrame >= objectDefinition2.modelIds.length) {
											widget.animationFrame -= objectDefinition2.scale;
											if (widget.animationFrame < 0 || widget.animationFrame >= objectDefinition2.modelIds.length) {
												widget.animationFrame = 0;
											}
										}
									}
								} else {
									// In this mode animationFrame counts time directly and wraps
									// against offsetY - offsetX instead of per-frame lengths.
									widget.animationFrame += deltaTime;
									if (widget.animationFrame >= objectDefinition2.offsetY - objectDefinition2.offsetX) {
										widget.animationFrame -= objectDefinition2.scale;
										if (widget.animationFrame < 0 || widget.animationFrame >= objectDefinition2.offsetY - objectDefinition2.offsetX) {
											widget.animationFrame = 0;
										}
									}
								}
							}
						}

						if (widget.clipTop != 0 && !widget.hidden) {
							// clipTop packs two signed 16-bit rates: the high half advances pitch
							// (glowB) and the low half, sign-extended by << 16 >> 16, advances yaw
							// (tintA), each times deltaTime and wrapped to 0..2047. For clipTop
							// 0x0002FFFF and deltaTime 3, pitch gains 6 and yaw loses 3.
							widget.glowB = widget.glowB + (widget.clipTop >> 16) * deltaTime & 2047;
							widget.tintA = widget.tintA + (widget.clipTop << 16 >> 16) * deltaTime & 2047;
						}
					}
				}
			}
		}
	}

	public final void drawWidgetGroup(int groupId, int left, int top, int right, int bottom, int offsetX, int offsetY, WidgetCache widgetCache, int deltaTime) {
		if (widgetCache.loadGroup(groupId)) {
			// pendingWidgets is cleared so only a drag source from this group triggers the second
			// pass, which reuses the saved offsets and passes the sentinel as both parent and
			// subchild id.
			pendingWidgets = null;
			Widget[] widgets = widgetCache.widgets[groupId];
			drawWidgetRange(widgets, 0, widgets.length - 1, -1, -1, left, top, right, bottom, offsetX, offsetY, widgetCache, deltaTime);
			if (pendingWidgets != null) {
				drawWidgetRange(pendingWidgets, 0, pendingWidgets.length - 1, -1412584499, -1412584499, left, top, right, bottom, this.offsetX, this.offsetY, widgetCache, deltaTime);
				pendingWidgets = null;
			}
		}
	}

	/**
	 * Collects the visible item widgets of a range and publishes them.
	 */
	public final void collectItemWidgets(Widget[] widgets, int start, int end, int id, int subchildId, int left, int top, int right, int bottom, int offsetX, int offsetY, WidgetCache widgetCache) {
		UrlOpener urlOpener = Client.instance.urlOpener;
		DragState dragState = widgetCache.dragState;
		ArrayList list = widgetItems;
		// oldCount marks where this call's items start, since the list may still hold items from
		// outer or earlier ranges.
		int oldCount = list.size();

		for (int i = start; i <= end; i++) {
			Widget widget = widgets[i];
			if (widget != null && widget.parentId == id && widget.parentChildIndex == subchildId && (!widget.clickable) && widget.type == 5) {
				int invItemId = widget.selectedIndex;
				// Item id 6512 is not collected, like -1.
				if (invItemId != -1 && invItemId != 6512) {
					io.sentry.hints.i_2 transformParams = null;
					// While this widget is being dragged and has moved, a second parameter object
					// is attached to its entry.
					if (widget == Client.widgetCache.dragState.source && dragState.dragging && dragState.moved) {
						int containerWidth = dragState.anchor.width;
						transformParams = new io.sentry.hints.i_2();
					}
					int absoluteX = offsetX + widget.relativeX;
					int absoluteY = offsetY + widget.relativeY;
					// Only widgets whose top-left corner lies in the clip rectangle, edges
					// included, are collected.
					if (absoluteX >= left && absoluteX <= right && absoluteY >= top && absoluteY <= bottom) {
						list.add(new WidgetItem(widget.selectedIndex, widget.hotkeyIndex, new io.sentry.hints.i_2(), widget, transformParams));
					}
				}
			}
		}

		// Items added by this call: an empty list if none, the whole list if it started empty,
		// else a view of the tail from oldCount.
		List subList = list.size() > oldCount ? (oldCount > 0 ? list.subList(oldCount, list.size()) : list) : Collections.EMPTY_LIST;

		// After the deferred drag pass the whole list is published and cleared, provided the array
		// has a non-null widget.
		if (id == -1412584499) {
			int groupId = -1;
			for (int i = 0; i < widgets.length; i++) {
				Widget widget = widgets[i];
				if (widget != null) {
					groupId = widget.cacheId >>> 16;
					break;
				}
			}
			if (groupId == -1) return;
			urlOpener.getClass();
			Log2.publish("widgetItems", list);
			list.clear();
		} else if (id == -1) {
			int groupId = -1;
			for (int i = 0; i < widgets.length; i++) {
				Widget widget = widgets[i];
				if (widget != null) {
					groupId = widget.cacheId >>> 16;
					break;
				}
			}
			if (groupId == -1) return;
			if (pendingWidgets == null) {
				urlOpener.getClass();
				Log2.publish("widgetItems", list);
				list.clear();
			}
			ArrayList deferred = deferredWidgets;
			for (int i = deferred.size() - 1; i >= 0; i--) {
				Widget widget = (Widget) deferred.get(i);
				if (widget.cacheId >>> 16 == groupId) {
					widget.clickable = false;
					deferred.remove(i);
				}
			}
		} else if (subchildId == -1) {
			int groupId = id >>> 16;
			int childId = id & 0xffff;
			Widget parent = null;
			WidgetCache cache = Client.widgetCache;
			if (cache != null) {
				Widget[][] groups = cache.widgets;
				if (groups != null && groups.length > groupId) {
					Widget[] group = groups[groupId];
					if (group != null && group.length > childId) {
						parent = group[childId];
					}
				}
			}
			Widget[] dynamicChildren = parent.children;
			if (dynamicChildren == null || widgets == dynamicChildren) {
				urlOpener.getClass();
				Log2.publish("widgetItems", subList);
			}
		}
	}

	public final String formatText(String text, Widget widget) {
		// Replaces %1 to %5 in order with script values 0 to 4, looping until each marker is gone
		// so repeats are all replaced; values of 999999999 or more become "*". "HP %1/%2" with
		// values 40 and 99 becomes "HP 40/99", and text without "%" returns unchanged.
		if (text.indexOf("%") != -1) {
			for (int i = 1; i <= 5; ++i) {
				while (true) {
					int index = text.indexOf("%" + i);
					if (index == -1) {
						break;
					}
					int value = MenuActionHandler.evaluateScript(widget, i - 1);
					String replacement;
					if (value < 999999999) {
						replacement = Integer.toString(value);
					} else {
						replacement = "*";
					}
					text = text.substring(0, index) + replacement + text.substring(index + 2);
				}
			}
		}
		return text;
	}
}
