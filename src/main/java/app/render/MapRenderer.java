/*
 * Renders one 64x64 tile map chunk into screen pixels, tileSize pixels per tile side, with rows
 * flipped so tile row 63 is drawn at the top. collectEntities and collectVisible gather scene
 * objects that carry map icons, and measureLabel sizes their text labels. The drawTopTile,
 * drawLayerTiles and drawOverlay methods paint floors, walls and icons, and drawLabel places an
 * icon and its label. Each drawing method works from the tile arrays of a MapRegionLoader, and the
 * fields they share are the base color, the text renderers and tileSize.
 */
package app.render;

import java.util.HashMap;
import java.util.LinkedList;
import app.map.region.MenuActionHandler;

public final class MapRenderer {
   public static final CacheIndex DEFAULT_SIZE = new CacheIndex(37748736, 256);
   public final LinkedList pendingNodes;
   /**
    * When set, collectEntities computes source positions from this map's origin; when null, the
    * map passed to collectEntities must be a MapSquare.
    */
   public MapRegionLoader parentMap;
   /**
    * Pixel size of one tile side. Every draw method multiplies tile coordinates by it, so it must
    * be assigned before drawing.
    */
   public int tileSize;
   /**
    * Filled by collectVisible with fresh objects that carry labels.
    */
   public final LinkedList visibleNodes;
   public final int chunkX;
   public final int chunkY;
   /**
    * Keyed by a local ArchiveEntry with plane 0 and the chunk-local x and y, with a scene object
    * as the value.
    */
   public final HashMap entities;
   public final int color;
   public final HashMap textRenderers;

   public MapRenderer(int chunkX, int chunkY, int color, HashMap textRenderers) {
      this.chunkX = chunkX;
      this.chunkY = chunkY;
      this.pendingNodes = new LinkedList();
      this.visibleNodes = new LinkedList();
      this.entities = new HashMap();
      // Forces full alpha, so an input of 0x336699 is stored as 0xff336699.
      this.color = 0xff000000 | color;
      this.textRenderers = textRenderers;
   }

   /**
    * Centres the icon sprite on (x, y). The two circles show only during the first half of each
    * period: with period 20, ticks 0 to 9 show them and ticks 10 to 19 do not. A period of 0
    * throws ArithmeticException.
    */
   public static void drawBlinkingCursor(Model2 model, int x, int y, int tick, int period) {
      IndexedSprite mesh = model.getModel();
      if (mesh != null) {
         mesh.drawOpaque(x - mesh.width2 / 2, y - mesh.height2 / 2);
         if (tick % period < period / 2) {
            Rasterizer2D.drawCircle(x, y, 15, 16776960, 128);
            Rasterizer2D.drawCircle(x, y, 7, 16777215, 256);
         }
      }
   }

   /**
    * Returns null unless the model has a title, the renderer map holds the ENTRY_0_3 font, and the
    * model's brightness equals the code of one of the three candidate fonts. The result packs the
    * title, the widest line, the halved height and the font. drawLabel reads these back as
    * primary, entryCount, size and secondary.
    */
   public final CacheIndex measureLabel(Model2 model) {
      if (model.title != null && this.textRenderers != null && this.textRenderers.get(IntTable.ENTRY_0_3) != null) {
         IntTable font = null;
         int code = model.brightness;
         IntTable[] fonts = new IntTable[] {IntTable.ENTRY_2_0, IntTable.ENTRY_0_3, IntTable.ENTRY_1_2};

         for(int i = 0; i < 3; ++i) {
            IntTable candidate = fonts[i];
            if (candidate.code == code) {
               font = candidate;
               break;
            }
         }

         if (font == null) {
            return null;
         } else {
            Sprite sprite = (Sprite)this.textRenderers.get(font);
            if (sprite == null) {
               return null;
            } else {
               // The first call only counts lines, with a very large width limit. The second call
               // fills parts with the line strings.
               int lines = sprite.splitLines(model.title, new int[]{1000000}, Sprite.WRAP_MODE);
               String[] parts = new String[lines];
               sprite.splitLines(model.title, (int[])null, parts);
               // The total height is halved: 3 lines at font height 12 give 36, stored as 18.
               int height = lines * sprite.height;
               height /= 2;
               int maxWidth = 0;

               for(int index = 0; index < lines; ++index) {
                  int width = sprite.stringWidth(parts[index]);
                  if (width > maxWidth) {
                     maxWidth = width;
                  }
               }

               return new CacheIndex(model.title, maxWidth, height, font);
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Scans the tile rectangle from startX, startY. For each tile it goes through the planes in
    * order and takes the first loc that has a map icon, then stops searching that tile. Its object
    * is stored in entities only if the resolved icon model is interactive.
    */
   public final void collectEntities(int startX, int startY, int width, int height, MapRegionLoader map) {
      for(int x = startX; x < startX + width; ++x) {
         for(int y = startY; y < startY + height; ++y) {
            planes:
            for(int plane = 0; plane < map.tileCount; ++plane) {
               Tile[] tiles = map.locations[plane][x][y];
               if (tiles != null && tiles.length != 0) {
                  for(int index = 0; index < tiles.length; ++index) {
                     Tile tile = tiles[index];
                     // A loc qualifies if its own mapSceneId is not -1. A multi-loc qualifies if
                     // any of its variants has a mapSceneId other than -1.
                     LocType2 type = LocType2.load(tile.locId);
                     int[] multiLocIds = type.multiLocIds;
                     if (multiLocIds != null) {
                        boolean hasModel = false;

                        for(int i = 0; i < multiLocIds.length; ++i) {
                           LocType2 sub = LocType2.load(multiLocIds[i]);
                           if (sub.mapSceneId != -1) {
                              hasModel = true;
                              break;
                           }
                        }

                        if (!hasModel) {
                           continue;
                        }
                     } else if (type.mapSceneId == -1) {
                        continue;
                     }

                     // Chunk-relative to world tile coordinates: chunkX 50 and x 10 give 50*64+10
                     // = 3210.
                     int worldX = this.chunkX * 64 + x;
                     int worldY = this.chunkY * 64 + y;
                     ArchiveEntry absolutePos = new ArchiveEntry(plane, worldX, worldY);
                     ArchiveEntry sourcePos;
                     if (this.parentMap != null) {
                        // Source coordinates are offset by the parent map's planeCount and origin:
                        // originX 3 and x 5 give 197.
                        int sourcePlane = this.parentMap.planeCount + plane;
                        int sourceX = this.parentMap.originX * 64 + x;
                        int sourceY = this.parentMap.originY * 64 + y;
                        sourcePos = new ArchiveEntry(sourcePlane, sourceX, sourceY);
                     } else {
                        // With no parent map, map must be a MapSquare or this cast throws.
                        // Each unit of its sub-offsets adds 8 tiles.
                        MapSquare chunk = (MapSquare)map;
                        int sourcePlane = chunk.planeCount + plane;
                        int sourceX = chunk.originX * 64 + x + chunk.originX2 * 8;
                        int sourceY = chunk.originY * 64 + y + chunk.flags * 8;
                        sourcePos = new ArchiveEntry(sourcePlane, sourceX, sourceY);
                     }

                     Widget2 sceneObject;
                     // A multi-loc gets a SceneObject2 built from its type id and this renderer.
                     // Any other loc gets a ModelSceneObject built from its icon model id, with
                     // its label measured here.
                     if (type.multiLocIds != null) {
                        int id = type.id;
                        sceneObject = new SceneObject2(sourcePos, absolutePos, id, this);
                     } else {
                        Model2 model = Model2.forId(type.mapSceneId);
                        int id = model.id;
                        CacheIndex overlay = this.measureLabel(model);
                        sceneObject = new ModelSceneObject(sourcePos, absolutePos, id, overlay);
                     }

                     // The interactive check uses the sprite id that the object reports, not
                     // type.mapSceneId directly.
                     Model2 resolvedModel = Model2.forId(sceneObject.getSpriteId());
                     if (resolvedModel.interactive) {
                        ArchiveEntry localPos = new ArchiveEntry(0, x, y);
                        this.entities.put(localPos, sceneObject);
                     }
                     // Ends the plane loop after the first qualifying loc, even if it was not
                     // interactive, so each tile gets at most one entity.
                     break planes;
                  }
               }
            }
         }
      }

   }

   /**
    * Each element of root is cast to ModelSceneObject, so any other element type throws. The
    * method keeps interactive objects inside this chunk and adds a copy, with a freshly measured
    * label, to visibleNodes.
    */
   public final void collectVisible(LinkedList root) {
      for(ModelSceneObject node : (LinkedList<ModelSceneObject>)root) {
         Model2 model = Model2.forId(node.modelId);
         if (model.interactive) {
            ArchiveEntry pos = node.position;
            // x >> 6 is the chunk index: world x 3210 >> 6 = 50.
            if (pos.x >> 6 == this.chunkX && pos.y >> 6 == this.chunkY) {
               ModelSceneObject overlay = new ModelSceneObject(pos, pos, node.modelId, this.measureLabel(Model2.forId(node.modelId)));
               this.visibleNodes.add(overlay);
            }
         }
      }

   }

   /**
    * Draws overlays for planes 1 and up at one tile. Overlay ids are stored plus one, so a stored
    * 0 becomes -1 and is skipped. A setting of 0 fills the whole tile; any other setting draws a
    * shaped overlay over a background of 0.
    */
   public final void drawLayerTiles(int x, int y, MapRegionLoader map, TileOverlay graphics, MenuActionHandler atlas) {
      for(int plane = 1; plane < map.tileCount; ++plane) {
         int type = map.tileOverlays[plane][x][y] - 1;
         if (type > -1) {
            int color = Game.resolveColor(type, this.color, atlas);
            byte orientation = map.tileSettings[plane][x][y];
            if (orientation == 0) {
               // The screen row is flipped: with tileSize 4, tile y 0 lands at pixel 252, the
               // bottom row.
               Rasterizer2D.fillRect(this.tileSize * x, this.tileSize * (63 - y), this.tileSize, this.tileSize, color);
            } else {
               graphics.drawOverlay(this.tileSize * x, this.tileSize * (63 - y), 0, color, this.tileSize, this.tileSize, orientation, map.overlayTypes[plane][x][y]);
            }
         }
      }

   }

   /**
    * Draws plane 0 at one tile. An overlay with setting 0 covers the tile completely. Otherwise
    * the underlay color is used alone, or under a shaped overlay. Both stored ids are plus one, so
    * 0 means absent.
    */
   public final void drawTopTile(int x, int y, MapRegionLoader map, TileOverlay graphics, IntHashTable hue, MenuActionHandler atlas) {
      int underlay = map.tileUnderlays[0][x][y] - 1;
      int overlay = map.tileOverlays[0][x][y] - 1;
      if (underlay == -1 && overlay == -1) {
         Rasterizer2D.fillRect(this.tileSize * x, this.tileSize * (63 - y), this.tileSize, this.tileSize, this.color);
      }

      int overlayColor = 16711935;
      int underlayColor;
      if (overlay != -1) {
         overlayColor = Game.resolveColor(overlay, this.color, atlas);
      }

      if (overlay > -1 && map.tileSettings[0][x][y] == 0) {
         Rasterizer2D.fillRect(this.tileSize * x, this.tileSize * (63 - y), this.tileSize, this.tileSize, overlayColor);
      } else {
         if (map.tileUnderlays[0][x][y] != 0) {
            // Underlay colors come from a 64x64 table in row-major order: x 5, y 2 reads slot 133.
            underlayColor = hue.slots[y * 64 + x];
         } else {
            underlayColor = this.color;
         }

         if (overlay == -1) {
            Rasterizer2D.fillRect(this.tileSize * x, this.tileSize * (63 - y), this.tileSize, this.tileSize, underlayColor);
         } else {
            int alpha = this.tileSize;
            // tileSize is passed as both the width and the height of the shaped overlay.
            graphics.drawOverlay(this.tileSize * x, this.tileSize * (63 - y), underlayColor, overlayColor, alpha, alpha, map.tileSettings[0][x][y], map.overlayTypes[0][x][y]);
         }
      }
   }

   /**
    * Positions the icon relative to (worldX, worldY). For horizontal placement, priority index 0
    * centres it, 2 starts it at worldX, and 1 or any other value ends it at worldX. For vertical
    * placement, anchor index 1 centres it, 2 starts it at worldY, and 0 or any other value ends it
    * there. For example, width2 20 with index 0 gives xOffset -10.
    */
   public final void drawLabel(Widget2 element, int worldX, int worldY, float zoom) {
      Model2 model = Model2.forId(element.getSpriteId());
      IndexedSprite mesh = model.getModel();
      if (mesh != null) {
         int xOffset = 0;
         switch(model.priority.index) {
         case 0:
            xOffset = -mesh.width2 / 2;
            break;
         case 1:
         default:
            xOffset = -mesh.width2;
            break;
         case 2:
            xOffset = 0;
         }

         int yOffset = 0;
         switch(model.anchor.index) {
         case 0:
         default:
            yOffset = -mesh.height2;
            break;
         case 1:
            yOffset = -mesh.height2 / 2;
            break;
         case 2:
            yOffset = 0;
         }

         mesh.drawOpaque(worldX + xOffset, worldY + yOffset);
      }

      CacheIndex overlay = element.getOverlay();
      if (overlay != null) {
         IntTable overlayFont = (IntTable)overlay.secondary;
         // The label is drawn only when zoom reaches the font's extra threshold. It is centred on
         // worldX using the measured width.
         if (zoom >= overlayFont.extra) {
            Sprite fontRenderer = (Sprite)this.textRenderers.get(overlayFont);
            String text = (String)overlay.primary;
            int width = overlay.entryCount;
            int lineCount = overlay.size;
            // The label color is model.height with full alpha forced.
            int color = model.height | 0xff000000;
            int background = 0;
            int flags = 256;
            int lineSpacing = 1;
            int lineHeight = 0;
            int halfFontHeight = fontRenderer.height / 2;
            fontRenderer.drawTextWrapped(text, worldX - width / 2, worldY, width, lineCount, color, background, flags, lineSpacing, lineHeight, halfFontHeight);
         }
      }

   }

   /**
    * orientation % 4 selects one side of the tile cell: 0 the left column, 1 the top row, 2 the
    * right column, 3 the bottom row. A negative orientation gives a negative remainder in Java, so
    * nothing is drawn.
    */
   public final void drawEdge(int x, int y, int orientation, int color) {
      int mod = orientation % 4;
      if (mod == 0) {
         Rasterizer2D.drawVerticalLine(this.tileSize * x, (63 - y) * this.tileSize, this.tileSize, color);
      }

      if (mod == 1) {
         Rasterizer2D.drawHorizontalLine(this.tileSize * x, (63 - y) * this.tileSize, this.tileSize, color);
      }

      if (mod == 2) {
         Rasterizer2D.drawVerticalLine(this.tileSize * x + this.tileSize - 1, (63 - y) * this.tileSize, this.tileSize, color);
      }

      if (mod == 3) {
         Rasterizer2D.drawHorizontalLine(x * this.tileSize, (63 - y) * this.tileSize + this.tileSize - 1, this.tileSize, color);
      }

   }

   /**
    * Works in two passes over every plane. The first pass draws wall shapes 0 to 3 and 9 as lines.
    * The second draws the sprites for shapes 10, 11 and 22, so they always paint over the walls.
    */
   public final void drawOverlay(int x, int y, MapRegionLoader map, IndexedSprite2[] sprites) {
      for(int z = 0; z < map.tileCount; ++z) {
         Tile[] tiles = map.locations[z][x][y];
         if (tiles != null && tiles.length != 0) {
            for(int index = 0; index < tiles.length; ++index) {
               Tile tile = tiles[index];
               int shape = tile.type;
               int rot = tile.orientation;
               if (shape >= 0 && shape <= 3 || 9 == shape) {
                  LocType2 type = LocType2.load(tile.locId);
                  int color;
                  // A nonzero animationId selects the alternate line color.
                  if (type.animationId != 0) {
                     color = -3407872;
                  } else {
                     color = -3355444;
                  }

                  if (shape == 0) {
                     this.drawEdge(x, y, rot, color);
                  }

                  // Shape 2 draws two sides: rot in the fixed color and rot+1 in the chosen color.
                  // For example, rot 3 draws the bottom row and then side 4 % 4 = 0, the left
                  // column.
                  if (2 == shape) {
                     this.drawEdge(x, y, rot, -3355444);
                     this.drawEdge(x, y, rot + 1, color);
                  }

                  // Shape 3 is a single pixel at one corner: rot 0 top-left, 1 top-right, 2
                  // bottom-right, 3 bottom-left.
                  if (3 == shape) {
                     if (rot == 0) {
                        Rasterizer2D.drawHorizontalLine(x * this.tileSize, this.tileSize * (63 - y), 1, color);
                     }

                     if (rot == 1) {
                        Rasterizer2D.drawHorizontalLine(x * this.tileSize + this.tileSize - 1, this.tileSize * (63 - y), 1, color);
                     }

                     if (rot == 2) {
                        Rasterizer2D.drawHorizontalLine(x * this.tileSize + this.tileSize - 1, (63 - y) * this.tileSize + this.tileSize - 1, 1, color);
                     }

                     if (rot == 3) {
                        Rasterizer2D.drawHorizontalLine(x * this.tileSize, (63 - y) * this.tileSize + this.tileSize - 1, 1, color);
                     }
                  }

                  if (9 == shape) {
                     // An even rotation steps one pixel right and one pixel up per i, from the
                     // cell's bottom-left pixel to its top-right pixel.
                     if (rot % 2 == 0) {
                        for(int i = 0; i < this.tileSize; ++i) {
                           Rasterizer2D.drawHorizontalLine(x * this.tileSize + i, (64 - y) * this.tileSize - 1 - i, 1, color);
                        }
                     } else {
                        for(int i = 0; i < this.tileSize; ++i) {
                           Rasterizer2D.drawHorizontalLine(x * this.tileSize + i, TileMath.Stepper.rowOffset(63, y, this.tileSize, i), 1, color);
                        }
                     }
                  }
               }
            }
         }
      }

      for(int z = 0; z < map.tileCount; ++z) {
         Tile[] tiles = map.locations[z][x][y];
         if (tiles != null && tiles.length != 0) {
            for(int index = 0; index < tiles.length; ++index) {
               Tile tile = tiles[index];
               int shape = tile.type;
               if (shape >= 10 && shape <= 11 || 22 == shape) {
                  LocType2 type = LocType2.load(tile.locId);
                  int spriteIndex = type.clipMask;
                  if (spriteIndex != -1) {
                     int orientation = tile.orientation;
                     int size;
                     // Rotations 1 and 3 use the type's width instead of its height for the
                     // vertical extent.
                     if (orientation != 1 && orientation != 3) {
                        size = type.height;
                     } else {
                        size = type.width;
                     }

                     IndexedSprite2 sprite = sprites[spriteIndex];
                     int scaled = this.tileSize * 2;
                     // The sprite's top edge is raised by size tiles (size 1, y 0 gives row
                     // 63*tileSize), and the sprite is always scaled to a square of twice
                     // tileSize. spriteIndex must be a valid index into sprites.
                     sprite.drawScaled(this.tileSize * x, (64 - size - y) * this.tileSize, scaled, scaled);
                  }
               }
            }
         }
      }

   }
}
