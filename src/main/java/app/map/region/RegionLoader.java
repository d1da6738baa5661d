/*
 * Builds one map area's terrain heights, tile colours, lighting, collision grids and placed
 * locations from cached region files. run() calls load() every 20 ms until it returns true; load()
 * returns false while any terrain file, location file or location model is still missing. Once
 * everything is present, load() decodes terrain tile by tile through decodeTile, places locations
 * through the static placeLocation, and then calls buildScene to blend colours and light tiles and
 * models. The padded arrays (tileFlags, heights, shadowLevels, underlay and overlay ids) are
 * shared state. Terrain must therefore be decoded before locations read heights and bridge flags,
 * and both must finish before buildScene reads them. Finally load() copies unpadded heights and
 * tile flags out and, for the first layer only, packs per-tile colour and shape bits into the
 * scene's packedTiles.
 */
package app.map.region;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.collision.FlagGrid;
import app.render.CacheGroup;
import app.render.DataType;
import app.render.FloorObject;
import app.render.Game;
import app.render.GameObject;
import app.render.PatchDecoder2;
import app.render.HslColor;
import app.render.IntrusiveList;
import app.render.LinkedNode2;
import app.render.LocType2;
import app.render.LruCache;
import app.render.MapView;
import app.render.Model;
import app.render.ModelData2;
import app.render.Movement;
import app.render.ContentBuilder;
import app.render.NoiseUtil;
import app.render.OverlayDefinition;
import app.render.PacketBuffer;
import app.render.Rasterizer;
import app.render.RenderState;
import app.render.SceneLocation;
import app.render.SceneNode;
import app.render.SubNode;
import app.render.TileInfo;
import app.render.TileState;
import app.render.WallObject;
import app.ui.UrlOpener;
import app.util.Drawable2;
import app.world.MapDefinition;
import osrs.Client;

/**
 * One loader owns the buffers for one MapView. Its padded arrays are extendedSizeX by
 * extendedSizeY, and an in-area tile (x, y) is stored at (x + paddingOffset, y + paddingOffset).
 * Every method that writes them adds that offset itself, so callers pass unpadded area
 * coordinates.
 */
public final class RegionLoader implements Runnable {
   /**
    * load shifts (centerX ± 6) right by 3 to get the range of region indices around the area. It
    * also compares centerY with 800 to decide whether regions without terrain get fillMissingArea.
    */
   public int centerX;
   public int centerY;
   public final UrlOpener archiveSource;
   public Movement scene;
   /**
    * One FlagGrid per level, recreated on each pass of load that gets past the readiness checks.
    * Under a bridge, placeLocation and buildScene write to the grid one level below the tile's own
    * level.
    */
   public FlagGrid[] collisionMaps;
   public final int sizeX;
   public final int sizeY;
   /**
    * Area size plus padding on both sides. For example, a width of 104 with padding 40 gives 184.
    */
   public final int extendedSizeX;
   public final int extendedSizeY;
   /**
    * Either 40 or 0, chosen in the constructor. It is added to every area coordinate before
    * indexing a padded array.
    */
   public final int paddingOffset;
   /**
    * The bounds are always 0 to sizeX/sizeY. loadLocations and areLocationsReady also reject the
    * outermost ring of tiles by testing tileX > minX and tileX < maxX - 1.
    */
   public final int minX;
   public final int minY;
   public final int maxX;
   public final int maxY;
   /**
    * Per-level padded tile settings written by decodeTile opcodes 50 to 81. Bit 2 on level 1 marks
    * a tile whose collision, heights and scene levels shift down by one. Bit 1 makes buildScene
    * add a collision flag. Bit 8 sets mask 64 on the scene tile.
    */
   public byte[][][] tileFlags;
   public short[][][] underlayIds;
   public short[][][] overlayIds;
   public byte[][][] tileShapes;
   public byte[][][] tileRotations;
   /**
    * Subtracted from each region's world base (region index × 64) to turn region positions into
    * area-local tile coordinates.
    */
   public int originX;
   public int originY;
   public final MapView regionConfig;
   public final MapDefinition mapDefinition;
   public final byte[][] terrainFiles;
   public final byte[][] locationFiles;
   /**
    * Allocated fresh by each full pass of load, with one extra row and column for corner vertices.
    * decodeTile stores negative multiples of 8 here, and each upper level is stored relative to
    * the level below.
    */
   public int[][][] heights;
   /**
    * Unpadded copy of heights at (sizeX + 1) by (sizeY + 1), filled at the end of load.
    */
   public int[][][] heightSnapshot;
   /**
    * Unpadded copy of tileFlags at sizeX by sizeY, filled at the end of load.
    */
   public byte[][][] tileSettings;
   /**
    * A single-thread executor, so loads submitted to it run one after another and never overlap on
    * the shared static caches.
    */
   public static final ExecutorService mapExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
   /**
    * Per-level vertex cells, indexed by padded coordinates. placeLocation ORs occlusion bit masks
    * into them for walls and for some plane-above-ground objects.
    */
   public final int[][][] collisionFlags;
   /**
    * Per-level vertex shade values. placeLocation raises them under shadow-casting objects and
    * sets 50 beside walls, and fillMissingArea sets 127. buildScene subtracts a weighted sum of
    * them from the light.
    */
   public final byte[][][] shadowLevels;
   /**
    * Per-vertex light for the level buildScene is working on. It is overwritten on every level
    * pass, so it only holds the current level's values.
    */
   public final int[][] lightValues;
   /**
    * The five sum arrays hold, per row y, running totals over a 10-column window of underlay
    * colours. buildScene zeroes them at the start of each level.
    */
   public final int[] sumFactor;
   public final int[] sumHue;
   public final int[] sumSaturation;
   public final int[] sumLightMax;
   public final int[] sampleCount;
   public int pendingCount;
   public Future loadTask;
   /**
    * Overlay definitions keyed by overlay index, read in buildScene.
    */
   public final LruCache configCache = new LruCache(64);
   /**
    * HslColor values keyed by underlay id, filled by getFloorColor.
    */
   public final LruCache floorCache = new LruCache(64);
   /**
    * BoxLayout entries pushed to the front by placeLocation for location types that have
    * overrides.
    */
   public final IntrusiveList pendingTasks = new IntrusiveList();

   /**
    * Sizes every buffer that does not depend on decoded data. heights, the tile arrays, the scene
    * and the collision grids are created in load, because each full pass starts from scratch.
    */
   public RegionLoader(UrlOpener archiveSource, MapView regionConfig, MapDefinition mapDefinition) {
      this.archiveSource = archiveSource;
      this.sizeX = regionConfig.width;
      this.sizeY = regionConfig.height;
      int padding;
      // Only the first layer gets 40 tiles of padding on each side; other layers use the area size
      // as is.
      if(regionConfig.isFirstLayer()) {
         padding = 40;
      } else {
         padding = 0;
      }

      this.extendedSizeX = this.sizeX + padding * 2;
      this.extendedSizeY = this.sizeY + padding * 2;
      this.paddingOffset = padding;
      this.minX = 0;
      this.minY = 0;
      this.maxX = this.sizeX;
      this.maxY = this.sizeY;
      this.regionConfig = regionConfig;
      this.mapDefinition = mapDefinition;
      // One slot per region id. The slots persist across retries of load, so a file already
      // fetched is not asked for again.
      this.terrainFiles = new byte[((int[])mapDefinition.regionIds).length][];
      this.locationFiles = new byte[((int[])mapDefinition.regionIds).length][];
      this.collisionFlags = new int[4][this.extendedSizeX + 1][this.extendedSizeY + 1];
      this.shadowLevels = new byte[4][this.extendedSizeX + 1][this.extendedSizeY + 1];
      this.lightValues = new int[this.extendedSizeX + 1][this.extendedSizeY + 1];
      this.sumFactor = new int[this.extendedSizeY];
      this.sumHue = new int[this.extendedSizeY];
      this.sumSaturation = new int[this.extendedSizeY];
      this.sumLightMax = new int[this.extendedSizeY];
      this.sampleCount = new int[this.extendedSizeY];
   }

   /**
    * Decodes a location file and places every location that falls strictly inside the area bounds.
    * The outer loop reads delta-coded location ids, and the inner loop reads delta-coded packed
    * positions for that id, each followed by one attribute byte.
    */
   public final void loadLocations(MapView mapView, byte[] data, int baseX, int baseY, FlagGrid[] collisionGrids) {
      PacketBuffer buf = new PacketBuffer(data);
      int id = -1;

      int idDelta;
      // Ids start at -1 and each nonzero delta is added, so a first delta of 1 gives id 0. A delta
      // of 0 ends the file.
      while((idDelta = buf.readLargeSmart()) != 0) {
         id += idDelta;
         int pos = 0;

         int posDelta;
         while((posDelta = buf.readSmartShort()) != 0) {
            // Each position delta is stored plus one, so 0 can end the id's list. The packed
            // position holds the level in bits 12 and up, x in bits 6 to 11 and y in bits 0 to 5.
            // For example, 4423 gives level 1, x 5, y 7.
            pos += posDelta - 1;
            int level = pos >> 12;
            // The attribute's top six bits are the type and the low two bits the rotation. For
            // example, 42 gives type 10 with rotation 2.
            int attr = buf.readUnsignedByte();
            int type = attr >> 2;
            int rotation = attr & 3;
            int tileX = baseX + (pos >> 6 & 63);
            int tileY = baseY + (pos & 63);
            // The edge ring is excluded: with maxX 104, x must lie between 1 and 102.
            if(tileX > this.minX && tileY > this.minY && tileX < this.maxX - 1 && tileY < this.maxY - 1) {
               int collisionLevel = level;
               // A level-1 bridge flag moves collision one level down. A level-0 location on such
               // a tile gets level -1, so no grid is passed and it adds no collision.
               if((this.tileFlags[1][this.paddingOffset + tileX][this.paddingOffset + tileY] & 2) == 2) {
                  collisionLevel = level - 1;
               }

               FlagGrid collisionGrid = collisionLevel >= 0?collisionGrids[collisionLevel]:null;
               placeLocation(mapView, level, tileX, tileY, id, rotation, type, collisionGrid);
            }
         }
      }

   }

   /**
    * Returns false whenever some file or model is not yet available, and run() then retries after
    * 20 ms. Returns true once the scene, collision grids, heightSnapshot and tileSettings are all
    * built.
    */
   public final boolean load() {
      CacheGroup cacheGroup = Client.archives[5];
      int loadErrors = 0;

      for(int i = 0; i < ((int[])this.mapDefinition.regionIds).length; ++i) {
         int regionId = ((int[])this.mapDefinition.regionIds)[i];
         if(regionId != -1) {
            if(this.terrainFiles[i] == null) {
               // A region whose group is absent from the cache is not an error. Only a group that
               // exists but whose file is not yet available counts, and that makes this pass
               // return false.
               boolean exists = cacheGroup.findGroup(regionId) != null;
               this.terrainFiles[i] = cacheGroup.getFile(regionId, 0);
               if(exists && this.terrainFiles[i] == null) {
                  ++loadErrors;
               }
            }

            if(this.locationFiles[i] == null) {
               boolean exists = cacheGroup.findGroup(regionId) != null;
               this.locationFiles[i] = cacheGroup.getFile(regionId, 1);
               if(exists && this.locationFiles[i] == null) {
                  ++loadErrors;
               }
            }
         }
      }

      // Returning here leaves heights, scene and the tile arrays untouched, so a retry fetches
      // only the still-missing slots.
      if(loadErrors > 0) {
         return false;
      } else {
         boolean allLoaded = true;

         for(int i = 0; i < this.terrainFiles.length; ++i) {
            byte[] locations = this.locationFiles[i];
            if(locations != null) {
               int regionId = ((int[])this.mapDefinition.regionIds)[i];
               // Region ids pack x in the upper byte and y in the low byte. For example, id 12850
               // is region (50, 50), whose base is 3200 - originX, 3200 - originY.
               int regionX = (regionId >> 8) * 64 - this.originX;
               int regionY = (regionId & 255) * 64 - this.originY;
               // All regions are checked even after one fails, so one pass covers every missing
               // model.
               allLoaded &= this.areLocationsReady(locations, regionX, regionY);
            }
         }

         if(!allLoaded) {
            return false;
         } else {
            // From here on the pass allocates new arrays, so every pass that reaches this point
            // rebuilds the whole area.
            this.heights = new int[4][this.extendedSizeX + 1][this.extendedSizeY + 1];
            this.scene = new Movement(Game.map == this.regionConfig, this.extendedSizeX, this.extendedSizeY, Client.clientSettings.sceneQuality, DataType.CODE2_01, this.heights);
            this.scene.regionTiles = new ListNode[4][this.sizeX][this.sizeY];
            this.scene.padding = this.paddingOffset;
            this.scene.minX = this.minX;
            this.scene.maxX = this.maxX;
            this.scene.minY = this.minY;
            this.scene.maxY = this.maxY;
            this.scene.ready = false;
            this.collisionMaps = new FlagGrid[4];

            for(int level = 0; level < 4; ++level) {
               this.collisionMaps[level] = new FlagGrid(this.sizeX, this.sizeY, !this.regionConfig.isFirstLayer());
            }

            this.tileFlags = new byte[4][this.extendedSizeX][this.extendedSizeY];
            // Reset to 99 so that buildScene and placeLocation can lower it to the smallest level
            // they handle.
            NoiseUtil.seed = 99;
            this.underlayIds = new short[4][this.extendedSizeX][this.extendedSizeY];
            this.overlayIds = new short[4][this.extendedSizeX][this.extendedSizeY];
            this.tileShapes = new byte[4][this.extendedSizeX][this.extendedSizeY];
            this.tileRotations = new byte[4][this.extendedSizeX][this.extendedSizeY];
            this.scene.tileFlags = this.tileFlags;
            this.scene.baseX = this.originX;
            this.scene.baseY = this.originY;
            // Fixed-layout maps decode whole 64×64 regions. Template maps take the else branch,
            // which copies rotated 8×8 chunks.
            if(!this.mapDefinition.dynamic) {
               // For example, with centerX 402 the range is 396 >> 3 = 49 to 408 >> 3 = 51.
               int xLo = this.centerX - 6 >> 3;
               int xHi = this.centerX + 6 >> 3;
               int yLo = this.centerY - 6 >> 3;
               int yHi = this.centerY + 6 >> 3;
               int innerXLo = this.centerX - 6 >> 3;
               int innerXHi = this.centerX + 6 >> 3;
               int innerYLo = this.centerY - 6 >> 3;
               int innerYHi = this.centerY + 6 >> 3;
               // The first pass counts the regions in the outer range but outside the inner one,
               // so the arrays below can be sized exactly. The second pass fills them in the same
               // order.
               int count = 0;

               for(int regionX = xLo; regionX <= xHi; ++regionX) {
                  for(int regionY = yLo; regionY <= yHi; ++regionY) {
                     if(regionX < innerXLo || regionX > innerXHi || regionY < innerYLo || regionY > innerYHi) {
                        ++count;
                     }
                  }
               }

               int[] regionIds = new int[count];
               byte[][] terrainData = new byte[count][];
               byte[][] locationData = new byte[count][];
               boolean[] validLocationData = new boolean[count];
               int idx = 0;

               for(int regionX = xLo; regionX <= xHi; ++regionX) {
                  for(int regionY = yLo; regionY <= yHi; ++regionY) {
                     if(regionX < innerXLo || regionX > innerXHi || regionY < innerYLo || regionY > innerYHi) {
                        regionIds[idx] = regionY | regionX << 8;
                        terrainData[idx] = cacheGroup.getFile(regionIds[idx], 0);
                        byte[] locations = cacheGroup.getFile(regionIds[idx], 1);
                        locationData[idx] = locations;
                        int regionBaseX = regionX * 64 - this.originX;
                        int regionBaseY = regionY * 64 - this.originY;
                        // A region is used only if its terrain, its locations and all of its
                        // models are present. An invalid one is skipped in both the terrain and
                        // the location passes.
                        validLocationData[idx] = terrainData[idx] != null && locations != null && this.areLocationsReady(locations, regionBaseX, regionBaseY);
                        ++idx;
                     }
                  }
               }

               // Terrain is decoded for all regions before any location is placed, because
               // placeLocation samples heights and bridge flags that decodeTile writes.
               for(int i = 0; i < this.terrainFiles.length; ++i) {
                  byte[] terrain = this.terrainFiles[i];
                  if(terrain != null) {
                     int regionId = ((int[])this.mapDefinition.regionIds)[i];
                     this.loadTerrain(terrain, (regionId >> 8 << 6) - this.originX, ((regionId & 255) << 6) - this.originY, this.originX, this.originY, this.collisionMaps);
                  }
               }

               for(int i = 0; i < count; ++i) {
                  if(validLocationData[i]) {
                     int regionId = regionIds[i];
                     this.loadTerrain(terrainData[i], (regionId >> 8 << 6) - this.originX, ((regionId & 255) << 6) - this.originY, this.originX, this.originY, this.collisionMaps);
                  }
               }

               // A region with no terrain gets flat shading and edge heights copied from its
               // neighbours, but only while centerY is below 800.
               for(int i = 0; i < this.terrainFiles.length; ++i) {
                  if(this.terrainFiles[i] == null && this.centerY < 800) {
                     int regionId = ((int[])this.mapDefinition.regionIds)[i];
                     this.fillMissingArea((regionId >> 8 << 6) - this.originX, ((regionId & 255) << 6) - this.originY, 64, 64);
                  }
               }

               for(int i = 0; i < count; ++i) {
                  if(!validLocationData[i] && this.centerY < 800) {
                     int regionId = regionIds[i];
                     this.fillMissingArea((regionId >> 8 << 6) - this.originX, ((regionId & 255) << 6) - this.originY, 64, 64);
                  }
               }

               // The client counters are zeroed before and after location placement, so nothing
               // counted during this load is left behind.
               Arrays.fill(Client.locCounts, 0);
               Arrays.fill(Client.wallCounts, 0);
               Arrays.fill(Client.decorationCounts, 0);

               for(int i = 0; i < this.terrainFiles.length; ++i) {
                  byte[] locations = this.locationFiles[i];
                  if(locations != null) {
                     int regionId = ((int[])this.mapDefinition.regionIds)[i];
                     int regionBaseX = (regionId >> 8 << 6) - this.originX;
                     int regionBaseY = ((regionId & 255) << 6) - this.originY;
                     this.loadLocations(this.regionConfig, locations, regionBaseX, regionBaseY, this.collisionMaps);
                  }
               }

               for(int i = 0; i < count; ++i) {
                  if(validLocationData[i]) {
                     int regionId = regionIds[i];
                     int regionBaseX = (regionId >> 8 << 6) - this.originX;
                     int regionBaseY = ((regionId & 255) << 6) - this.originY;
                     this.loadLocations(this.regionConfig, locationData[i], regionBaseX, regionBaseY, this.collisionMaps);
                  }
               }

               Arrays.fill(Client.locCounts, 0);
               Arrays.fill(Client.wallCounts, 0);
               Arrays.fill(Client.decorationCounts, 0);
            } else {
               // Template maps are laid out in 8×8 chunks, so a 104-tile side gives 13 chunks.
               int regionSizeX = this.sizeX / 8;
               int regionSizeY = this.sizeY / 8;

               for(int level = 0; level < 4; ++level) {
                  for(int tileX = 0; tileX < regionSizeX; ++tileX) {
                     chunks:
                     for(int tileY = 0; tileY < regionSizeY; ++tileY) {
                        // Template word fields: source level in bits 24 and 25, rotation in bits 1
                        // and 2, source chunk x in bits 14 to 23 and source chunk y in bits 3 to
                        // 13. A value of -1 means the chunk is empty.
                        int templateData = ((int[][][])this.mapDefinition.templateTiles)[level][tileX][tileY];
                        if(templateData != -1) {
                           int srcLevel = templateData >> 24 & 3;
                           int rotation = templateData >> 1 & 3;
                           int sourceX = templateData >> 14;
                           int srcChunkX = sourceX & 1023;
                           int sourceY = templateData >> 3;
                           int srcChunkY = sourceY & 2047;
                           // Eight chunks make one region. For example, source chunk (400, 406)
                           // lies in region 50 << 8 | 50 = 12850.
                           int mapRegionId = srcChunkY / 8 + (srcChunkX / 8 << 8);

                           for(int r = 0; r < ((int[])this.mapDefinition.regionIds).length; ++r) {
                              if(((int[])this.mapDefinition.regionIds)[r] == mapRegionId) {
                                 byte[] terrainData = this.terrainFiles[r];
                                 if(terrainData != null) {
                                    int baseX = (srcChunkX - tileX) * 8;
                                    int baseY = (srcChunkY - tileY) * 8;
                                    int destTileX = tileX * 8;
                                    int destTileY = tileY * 8;
                                    int srcTileX = (sourceX & 7) * 8;
                                    int srcTileY = (sourceY & 7) * 8;
                                    // Sets the same flag over the destination chunk that
                                    // loadTerrain sets over a whole region. The tests use the
                                    // unadjusted coordinates, and the grid's offset is subtracted
                                    // only when writing.
                                    FlagGrid collisionMap = this.collisionMaps[level];

                                    for(int chunkX = destTileX; chunkX < destTileX + 8; ++chunkX) {
                                       for(int chunkY = destTileY; chunkY < destTileY + 8; ++chunkY) {
                                          if(collisionMap.inBounds(chunkX, chunkY)) {
                                             collisionMap.setFlags(chunkX - collisionMap.offsetX, chunkY - collisionMap.offsetY, 1073741824);
                                          }
                                       }
                                    }

                                    // A fresh buffer per chunk. The whole 4×64×64 region stream is
                                    // walked because tiles can only be skipped by reading them.
                                    PacketBuffer buf = new PacketBuffer(terrainData);

                                    for(int plane = 0; plane < 4; ++plane) {
                                       for(int localTileX = 0; localTileX < 64; ++localTileX) {
                                          for(int localTileY = 0; localTileY < 64; ++localTileY) {
                                             // Only the 8×8 block at the source chunk on the
                                             // source level is written; every other tile is read
                                             // and thrown away.
                                             if(srcLevel == plane && localTileX >= srcTileX && localTileX < srcTileX + 8 && localTileY >= srcTileY && localTileY < srcTileY + 8) {
                                                int chunkLocalX = localTileX & 7;
                                                int chunkLocalY = localTileY & 7;
                                                int worldTileX;
                                                // Rotates a chunk-local position clockwise in
                                                // quarter turns. For example, (2, 5) becomes (5, 5)
                                                // at rotation 1 and (5, 2) at rotation 2.
                                                if(rotation == 0) {
                                                   worldTileX = chunkLocalX;
                                                } else if(rotation == 1) {
                                                   worldTileX = chunkLocalY;
                                                } else if(rotation == 2) {
                                                   worldTileX = 7 - chunkLocalX;
                                                } else {
                                                   worldTileX = 7 - chunkLocalY;
                                                }

                                                int destX = destTileX + worldTileX;
                                                int worldTileY;
                                                if(rotation == 0) {
                                                   worldTileY = chunkLocalY;
                                                } else if(rotation == 1) {
                                                   worldTileY = 7 - chunkLocalX;
                                                } else if(rotation == 2) {
                                                   worldTileY = 7 - chunkLocalY;
                                                } else {
                                                   worldTileY = chunkLocalX;
                                                }

                                                int destY = destTileY + worldTileY;
                                                // The world coordinate passed on is the unrotated
                                                // source position (chunkLocal + srcChunk × 8), so
                                                // procedural noise heights match the source chunk.
                                                this.decodeTile(buf, level, destX, destY, chunkLocalX + destTileX + baseX, chunkLocalY + destTileY + baseY, rotation);
                                             } else {
                                                // Level -1 sends decodeTile down its discard path,
                                                // which consumes the tile without storing anything.
                                                this.decodeTile(buf, -1, -1, -1, 0, 0, 0);
                                             }
                                          }
                                       }
                                    }
                                    // A decoded chunk skips the fallback below. If no region
                                    // matches, or its terrain is missing, control falls through to
                                    // the fallback.
                                    continue chunks;
                                 }
                              }
                           }
                        }

                        // Fallback for a chunk with no terrain: its heights are zeroed, then its
                        // west column and south row are copied from the adjacent tiles so the
                        // edges join.
                        int destTileX = tileX * 8 + this.paddingOffset;
                        int destTileY = this.paddingOffset + tileY * 8;

                        for(int offsetX = 0; offsetX < 8; ++offsetX) {
                           for(int offsetY = 0; offsetY < 8; ++offsetY) {
                              this.heights[level][destTileX + offsetX][destTileY + offsetY] = 0;
                           }
                        }

                        if(destTileX > 0) {
                           for(int updateY = 1; updateY < 8; ++updateY) {
                              this.heights[level][destTileX][destTileY + updateY] = this.heights[level][destTileX - 1][destTileY + updateY];
                           }
                        }

                        if(destTileY > 0) {
                           for(int updateX = 1; updateX < 8; ++updateX) {
                              this.heights[level][destTileX + updateX][destTileY] = this.heights[level][destTileX + updateX][destTileY - 1];
                           }
                        }

                        // The corner takes the first nonzero height among west, south and
                        // south-west, in that order.
                        if(destTileX > 0 && this.heights[level][destTileX - 1][destTileY] != 0) {
                           this.heights[level][destTileX][destTileY] = this.heights[level][destTileX - 1][destTileY];
                        } else if(destTileY > 0 && this.heights[level][destTileX][destTileY - 1] != 0) {
                           this.heights[level][destTileX][destTileY] = this.heights[level][destTileX][destTileY - 1];
                        } else if(destTileX > 0 && destTileY > 0 && this.heights[level][destTileX - 1][destTileY - 1] != 0) {
                           this.heights[level][destTileX][destTileY] = this.heights[level][destTileX - 1][destTileY - 1];
                        }
                     }
                  }
               }

               // Only level 0 is checked, over a fixed 13×13 chunk grid, to find empty chunks that
               // should get flat shading.
               for(int chunkX = 0; chunkX < 13; ++chunkX) {
                  for(int chunkY = 0; chunkY < 13; ++chunkY) {
                     if(((int[][][])this.mapDefinition.templateTiles)[0][chunkX][chunkY] == -1) {
                        this.fillMissingArea(chunkX * 8, chunkY * 8, 8, 8);
                     }
                  }
               }

               // The location pass runs after all terrain is decoded, for the same reason as the
               // fixed-map branch.
               for(int level = 0; level < 4; ++level) {
                  for(int tileX = 0; tileX < regionSizeX; ++tileX) {
                     for(int tileY = 0; tileY < regionSizeY; ++tileY) {
                        int templateData = ((int[][][])this.mapDefinition.templateTiles)[level][tileX][tileY];
                        if(templateData != -1) {
                           int srcLevel = templateData >> 24 & 3;
                           int rotation = templateData >> 1 & 3;
                           int sourceX = templateData >> 14;
                           int sourceY = templateData >> 3;
                           int mapRegionId = (sourceY & 2047) / 8 + ((sourceX & 1023) / 8 << 8);

                           for(int r = 0; r < ((int[])this.mapDefinition.regionIds).length; ++r) {
                              if(((int[])this.mapDefinition.regionIds)[r] == mapRegionId) {
                                 byte[] locationData = this.locationFiles[r];
                                 if(locationData != null) {
                                    MapView mapView = this.regionConfig;
                                    int destTileX = tileX * 8;
                                    int destTileY = tileY * 8;
                                    int srcTileX = (sourceX & 7) * 8;
                                    int srcTileY = (sourceY & 7) * 8;
                                    FlagGrid[] collisionGrids = this.collisionMaps;
                                    PacketBuffer buf = new PacketBuffer(locationData);
                                    int id = -1;

                                    int idDelta;
                                    // The same delta-coded format as loadLocations, read inline so
                                    // that each location can be filtered to the source chunk and
                                    // rotated.
                                    while((idDelta = buf.readLargeSmart()) != 0) {
                                       id += idDelta;
                                       int pos = 0;

                                       int posDelta;
                                       while((posDelta = buf.readSmartShort()) != 0) {
                                          pos += posDelta - 1;
                                          int localY = pos & 63;
                                          int packedX = pos >> 6;
                                          int localX = packedX & 63;
                                          int attr = buf.readUnsignedByte();
                                          int type = attr >> 2;
                                          int locRotation = attr & 3;
                                          // Keeps only locations on the source level whose anchor
                                          // lies in the source 8×8 block.
                                          if(srcLevel == pos >> 12 && localX >= srcTileX && localX < srcTileX + 8 && localY >= srcTileY && localY < srcTileY + 8) {
                                             LocType2 locType = LocType2.load(id);
                                             int chunkLocalY = pos & 7;
                                             int chunkLocalX = packedX & 7;
                                             int locSizeX = locType.width;
                                             int locSizeY = locType.height;
                                             // Rotation bit 0 of the location itself tells whether
                                             // its footprint is turned a quarter, so width and
                                             // height swap.
                                             int odd = attr & 1;
                                             int rotatedSizeX;
                                             int rotatedSizeY;
                                             if(odd == 1) {
                                                rotatedSizeY = locSizeX;
                                                rotatedSizeX = locSizeY;
                                             } else {
                                                rotatedSizeX = locSizeX;
                                                rotatedSizeY = locSizeY;
                                             }

                                             // The anchor is rotated together with its footprint
                                             // so a multi-tile location stays inside the chunk.
                                             // For example, a 2×1 location at (3, 4) with chunk
                                             // rotation 2 gives x = 7 - 3 - 1 = 3 and y = 7 - 4 -
                                             // 0 = 3.
                                             int rotatedX;
                                             if(rotation == 0) {
                                                rotatedX = chunkLocalX;
                                             } else if(rotation == 1) {
                                                rotatedX = chunkLocalY;
                                             } else if(rotation == 2) {
                                                --rotatedSizeX;
                                                rotatedX = 7 - chunkLocalX - rotatedSizeX;
                                             } else {
                                                --rotatedSizeY;
                                                rotatedX = 7 - chunkLocalY - rotatedSizeY;
                                             }

                                             int destX = rotatedX + destTileX;
                                             // The sizes are swapped again here so the y formulas
                                             // below see the footprint in the orientation they
                                             // expect.
                                             if(odd == 1) {
                                                int swap = locSizeY;
                                                locSizeY = locSizeX;
                                                locSizeX = swap;
                                             }

                                             int rotatedY = chunkLocalX;
                                             if(rotation == 0) {
                                                rotatedY = chunkLocalY;
                                             } else if(rotation == 1) {
                                                --locSizeX;
                                                rotatedY = 7 - chunkLocalX - locSizeX;
                                             } else if(rotation == 2) {
                                                --locSizeY;
                                                rotatedY = 7 - chunkLocalY - locSizeY;
                                             }

                                             int destY = destTileY + rotatedY;
                                             if(destX > this.minX && destY > this.minY && destX < this.maxX - 1 && destY < this.maxY - 1) {
                                                int collisionLevel = level;
                                                if((this.tileFlags[1][this.paddingOffset + destX][this.paddingOffset + destY] & 2) == 2) {
                                                   collisionLevel = level - 1;
                                                }

                                                // The chunk rotation and the location's own rotation
                                                // add modulo 4. For example, 3 + 2 gives 1.
                                                placeLocation(mapView, level, destX, destY, id, rotation + locRotation & 3, type, collisionLevel >= 0 ? collisionGrids[collisionLevel] : null);
                                             }
                                          }
                                       }
                                    }
                                    // Region ids are searched until the first match; later
                                    // duplicates are ignored.
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            // Run only after all tiles and locations are in place, since it reads heights,
            // shadows, underlay and overlay ids and the placed models.
            this.buildScene();
            // Model caches filled while creating location models are dropped once the scene is
            // built.
            synchronized(LocType2.modelCache) {
               LocType2.modelCache.clear();
            }
            LocType2.animatedCache.clear();
            // On the first layer every level-0 tile is activated and given a list node, including
            // tiles that received no terrain.
            if(this.regionConfig.isFirstLayer()) {
               this.scene.minLevel = 0;

               for(int x = 0; x < this.scene.sizeX; ++x) {
                  for(int y = 0; y < this.scene.sizeY; ++y) {
                     int index = this.scene.tileIndex(0, x, y);
                     if(!this.scene.isTileActive(index)) {
                        this.scene.activateTile(index);
                     }

                     if(this.scene.tiles[0][x][y] == null) {
                        this.scene.tiles[0][x][y] = new ListNode(this.scene, index);
                        this.scene.refreshTile(0, x, y);
                     }
                  }
               }

               if(!this.mapDefinition.dynamic) {
                  int xLo = (this.centerX - 6) / 8;
                  int xHi = (this.centerX + 6) / 8;
                  int yLo = (this.centerY - 6) / 8;
                  int yHi = (this.centerY + 6) / 8;

                  // Walks a ring one region wide around the loaded range. For example, with
                  // regions 49 to 51 loaded it visits 48 to 52 and skips the inner block, marking
                  // each cached ring group as recently used.
                  for(int regionX = xLo - 1; regionX <= xHi + 1; ++regionX) {
                     for(int regionY = yLo - 1; regionY <= yHi + 1; ++regionY) {
                        if(regionX < xLo || regionX > xHi || regionY < yLo || regionY > yHi) {
                           int mapRegionId = (regionX << 8) + regionY;
                           PatchDecoder2 groupCache = cacheGroup.cache;
                           int archiveId = cacheGroup.archiveId;
                           synchronized(groupCache) {
                              LinkedNode2 node = (SubNode)groupCache.recentCache.find((archiveId << 16) + mapRegionId);
                              if(node != null) {
                                 // Moves the cached group to the end of the queue, just before the sentinel.
                                 ContentBuilder queue = groupCache.lruList;
                                 if(node.previous != null) {
                                    node.unlink2();
                                 }

                                 LinkedNode2 sentinel = (LinkedNode2)queue.value;
                                 node.next2 = sentinel;
                                 node.previous = sentinel.previous;
                                 sentinel.previous = node;
                                 node.previous.next2 = node;
                              }
                           }
                        }
                     }
                  }
               }
            }

            // Feeds each active tile's height, and the heights of the models it holds, into the
            // counters of its 8×8 chunk.
            int[][][] sceneHeights = this.scene.heights;
            int[] tileMasks = this.scene.tileMasks;

            for(int level = 0; level < 4; ++level) {
               for(int x = 0; x < this.scene.sizeX; ++x) {
                  for(int y = 0; y < this.scene.sizeY; ++y) {
                     int index = this.scene.tileIndex(level, x, y);
                     if(this.scene.isTileActive(index)) {
                        Counters counters = this.scene.counters[x >> 3][y >> 3];
                        // Mask 32 is set on level-0 tiles by buildScene's bridge pass, and the
                        // assertion checks that. Such tiles also add the raw ground height.
                        if((tileMasks[index] & 32) != 0) {
                           if(!Movement.assertionsDisabled && level != 0) {
                              throw new AssertionError();
                           }

                           this.scene.addHeight(counters, x, y, sceneHeights[0][x][y]);
                        }

                        // Under a bridge the level-1 flag moves the lookup up one level, so level
                        // 0 reads heights[1].
                        int height = sceneHeights[((this.scene.tileFlags[1][x][y] & 2) >> 1) + level][x][y];
                        this.scene.addHeight(counters, x, y, height);
                        int mask = tileMasks[index];
                        // Masks 2048, 16384 and 32768 guard the render state, wall and
                        // floor-object slots. Only Model instances contribute.
                        if((mask & 2048) != 0) {
                           SceneNode node = this.scene.renderStates[index].model;
                           if(node instanceof Model) {
                              Movement.addModelHeight(height, counters, (Model)node);
                           }
                        }

                        if((mask & 16384) != 0) {
                           WallObject wallObject = this.scene.walls[index];
                           SceneNode primary = wallObject.primary;
                           if(primary instanceof Model) {
                              Movement.addModelHeight(height, counters, (Model)primary);
                           }

                           SceneNode secondary = wallObject.secondary;
                           if(secondary instanceof Model) {
                              Movement.addModelHeight(height, counters, (Model)secondary);
                           }
                        }

                        if((mask & 32768) != 0) {
                           FloorObject floorObject = this.scene.floorObjects[index];
                           SceneNode primary = floorObject.primary;
                           if(primary instanceof Model) {
                              Movement.addModelHeight(height, counters, (Model)primary);
                           }

                           SceneNode secondary = floorObject.secondary;
                           if(secondary instanceof Model) {
                              Movement.addModelHeight(height, counters, (Model)secondary);
                           }
                        }

                        // Each tile has up to 5 object slots, starting at index × 5.
                        for(int i = 0; i < this.scene.objectCounts[index]; ++i) {
                           SceneNode node = this.scene.objects[index * 5 + i].renderable;
                           if(node instanceof Model) {
                              Movement.addModelHeight(height, counters, (Model)node);
                           }
                        }
                     }
                  }
               }
            }

            // One extra row and column holds the far corner vertices; padding is stripped.
            int snapshotSizeX = this.sizeX + 1;
            int snapshotSizeY = this.sizeY + 1;
            int[][][] snapshot = new int[4][snapshotSizeX][snapshotSizeY];

            for(int level = 0; level < 4; ++level) {
               for(int x = 0; x < snapshotSizeX; ++x) {
                  for(int y = 0; y < snapshotSizeY; ++y) {
                     snapshot[level][x][y] = this.heights[level][this.paddingOffset + x][this.paddingOffset + y];
                  }
               }
            }

            this.heightSnapshot = snapshot;
            int settingsSizeX = this.sizeX;
            int settingsSizeY = this.sizeY;
            byte[][][] flags = new byte[4][settingsSizeX][settingsSizeY];

            for(int level = 0; level < 4; ++level) {
               for(int x = 0; x < settingsSizeX; ++x) {
                  for(int y = 0; y < settingsSizeY; ++y) {
                     flags[level][x][y] = this.tileFlags[level][this.paddingOffset + x][this.paddingOffset + y];
                  }
               }
            }

            this.tileSettings = flags;
            // Only first-layer loads build packedTiles.
            if(!this.regionConfig.isFirstLayer()) {
               return true;
            }

            long[] packedTiles = this.scene.packedTiles;

            for(int level = 0; level < 4; ++level) {
               for(int x = 0; x < this.scene.sizeX; ++x) {
                  for(int y = 0; y < this.scene.sizeY; ++y) {
                     int index = this.scene.tileIndex(level, x, y);
                     TileInfo tileInfo = this.scene.tileInfos[index];
                     long delta = 1080863910568919040L;
                     if(tileInfo != null) {
                        // Plain tiles put their 24-bit colour in the low bits of the base
                        // constant.
                        delta = 1080863910568919040L | (long)(tileInfo.color & 16777215);
                     }

                     TileState tileState = this.scene.tileStates[index];
                     if(tileState != null) {
                        // A tile holds a TileInfo or a TileState, never both, and the assertion
                        // checks that.
                        if(!Client.assertionsDisabled && tileInfo != null) {
                           throw new AssertionError();
                        }

                        // Shaped tiles store shape in bits 50 to 53, rotation in bits 48 and 49,
                        // secondary colour in bits 24 to 47 and primary colour in bits 0 to 23.
                        delta |= (long)(tileState.shape & 15) << 50 | (long)(tileState.rotation & 3) << 48 | (long)(tileState.secondaryColor & 16777215) << 24 | (long)(tileState.primaryColor & 16777215);
                     }

                     // Extra bits: one for an uncoloured level-0 bridged tile, one for an active
                     // tile whose flags have neither bit 8 nor bit 16, and one when the level
                     // above is active with bit 8.
                     if(level == 0 && (delta & 16777215L) == 0L && (this.scene.tileFlags[1][x][y] & 2) != 0) {
                        delta |= 1152921504606846976L;
                     }

                     if(this.scene.isTileActive(index) && (this.scene.tileFlags[level][x][y] & 24) == 0) {
                        delta |= 18014398509481984L;
                     }

                     if(level < 3 && this.scene.isTileActive(this.scene.levelStride + index) && (this.scene.tileFlags[level + 1][x][y] & 8) != 0) {
                        delta |= 36028797018963968L;
                     }

                     packedTiles[index] = delta;
                  }
               }
            }

            return true;
         }
      }
   }

   /**
    * Reads one tile's opcode sequence from the terrain stream. The opcodes run until 0 (procedural
    * or derived height) or 1 (explicit height), and all other opcodes set overlay, flags or
    * underlay and continue. Out-of-range or negative planes consume the same bytes without storing
    * anything, which keeps the stream aligned.
    */
   public final void decodeTile(PacketBuffer buf, int plane, int x, int y, int worldX, int worldY, int rotate) {
      if(plane >= 0 && plane < 4 && x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY) {
         int paddedX = this.paddingOffset + x;
         int paddedY = this.paddingOffset + y;
         // Flags are cleared first, so a tile without opcodes 50 to 81 ends with flags 0.
         this.tileFlags[plane][paddedX][paddedY] = 0;

         while(true) {
            int opcode = buf.readUnsignedShort();
            if(opcode == 0) {
               if(plane == 0) {
                  // Three octaves of noise, each centred on 128, at half weight per finer octave,
                  // scaled by 0.3 and offset by 35. If all three return 128 the height is 35,
                  // stored as -280; 200, 128, 128 gives 21 + 35 = 56.
                  int height = (int)((interpolateNoise(978096 + worldX, 648161 + worldY, 4) - 128 + (interpolateNoise(worldX + 943025, worldY + 594059, 2) - 128 >> 1) + (interpolateNoise(932731 + worldX, 556238 + worldY, 1) - 128 >> 2)) * 0.3) + 35;
                  // Clamping keeps procedural ground between -80 and -480 once multiplied by -8.
                  if(height < 10) {
                     height = 10;
                  } else if(height > 60) {
                     height = 60;
                  }

                  this.heights[0][paddedX][paddedY] = -height * 8;
               } else {
                  // With no explicit height, an upper plane sits 240 units from the plane below.
                  this.heights[plane][paddedX][paddedY] = this.heights[plane - 1][paddedX][paddedY] - 240;
               }
               return;
            }

            if(opcode == 1) {
               int height = buf.readUnsignedByte();
               // A stored height of 1 is treated as 0, so both give the same vertex height.
               if(height == 1) {
                  height = 0;
               }

               if(plane == 0) {
                  this.heights[0][paddedX][paddedY] = -height * 8;
               } else {
                  this.heights[plane][paddedX][paddedY] = this.heights[plane - 1][paddedX][paddedY] - height * 8;
               }
               return;
            }

            // Opcodes 2 to 49 read an overlay id. The shape is (op - 2) / 4, and the rotation is
            // op - 2 plus the template rotation, modulo 4. For example, opcode 14 with rotate 1
            // gives shape 3, rotation 1.
            if(opcode <= 49) {
               this.overlayIds[plane][paddedX][paddedY] = (short)buf.readShortSigned();
               this.tileShapes[plane][paddedX][paddedY] = (byte)((opcode - 2) / 4);
               this.tileRotations[plane][paddedX][paddedY] = (byte)(opcode - 2 + rotate & 3);
            } else if(opcode <= 81) {
               this.tileFlags[plane][paddedX][paddedY] = (byte)(opcode - 49);
            } else {
               this.underlayIds[plane][paddedX][paddedY] = (short)(opcode - 81);
            }
         }
      } else {
         // The discard path mirrors the reads above: an overlay short for opcodes 2 to 49, one
         // byte for opcode 1, nothing for the rest.
         while(true) {
            int op = buf.readUnsignedShort();
            if(op == 0) {
               return;
            }

            if(op == 1) {
               buf.readUnsignedByte();
               return;
            }

            if(op <= 49) {
               buf.readShortSigned();
            }
         }
      }
   }

   /**
    * Finishes the scene in three stages. Tiles are coloured and lit level by level, placed models
    * are lit with normals merged from their neighbours, and bridged tiles are moved down one
    * level. Heights, shadows, tile ids and placed objects must all be in place before this runs.
    */
   public final void buildScene() {
      for(int level = 0; level < 4; ++level) {
         for(int x = 0; x < this.sizeX; ++x) {
            int paddedX = this.paddingOffset + x;

            for(int y = 0; y < this.sizeY; ++y) {
               int paddedY = this.paddingOffset + y;
               // Bit 1 of the tile flags adds a collision flag on the tile's collision level, one
               // lower under a bridge. Level 0 under a bridge is skipped.
               if((this.tileFlags[level][paddedX][paddedY] & 1) == 1) {
                  int collisionLevel = level;
                  if((this.tileFlags[1][paddedX][paddedY] & 2) == 2) {
                     --collisionLevel;
                  }

                  if(collisionLevel >= 0) {
                     FlagGrid collisionMap = this.collisionMaps[collisionLevel];
                     ((int[][])collisionMap.flags)[x - collisionMap.offsetX][y - collisionMap.offsetY] |= 2097152;
                  }
               }
            }
         }
      }

      // The light vector (-50, -10, -50) has length sqrt(5100), about 71. 71 × 768 >> 8 = 213 is
      // the divisor used below.
      int lightDivisor = (int)Math.sqrt(5100.0) * 768 >> 8;

      for(int level = 0; level < 4; ++level) {
         byte[][] shadows = this.shadowLevels[level];

         for(int y = 1; y < this.scene.sizeY - 1; ++y) {
            for(int x = 1; x < this.scene.sizeX - 1; ++x) {
               int[][] levelHeights = this.heights[level];
               // The normal is taken from central differences with a fixed vertical of 256. For a
               // flat vertex the length is 256 and normalY is 256, so ambient = -2560 / 213 + 96 =
               // 84. A slope with dx 256 gives 46.
               int dx = levelHeights[x + 1][y] - levelHeights[x - 1][y];
               int dy = levelHeights[x][y + 1] - levelHeights[x][y - 1];
               int length = (int)Math.sqrt((double)(dy * dy + dx * dx + 65536));
               int normalX = (dx << 8) / length;
               int normalY = 65536 / length;
               int normalZ = (dy << 8) / length;
               int ambient = (normalZ * -50 + (normalX * -50 + normalY * -10)) / lightDivisor + 96;
               // Shade weights: centre / 2, west and south / 4, east and north / 8. It is
               // subtracted from the ambient value and can drive it negative; the adjust functions
               // clamp it later.
               int shade = (shadows[x][y] >> 1) + (shadows[x + 1][y] >> 3) + (shadows[x][y - 1] >> 2) + (shadows[x][y + 1] >> 3) + (shadows[x - 1][y] >> 2);
               this.lightValues[x][y] = ambient - shade;
            }
         }

         for(int y = 0; y < this.extendedSizeY; ++y) {
            this.sumFactor[y] = this.sumHue[y] = this.sumSaturation[y] = this.sumLightMax[y] = this.sampleCount[y] = 0;
         }

         // Each row's totals cover columns x - 4 to x + 5. At step x, column x + 5 is added and
         // column x - 5 removed.
         for(int x = -5; x < this.extendedSizeX + 5; ++x) {
            for(int y = 0; y < this.extendedSizeY; ++y) {
               int addX = x + 5;
               if(addX >= 0 && addX < this.extendedSizeX) {
                  int underlayId = this.underlayIds[level][addX][y] & 32767;
                  if(underlayId > 0) {
                     HslColor hslColor = this.getFloorColor(underlayId - 1);
                     this.sumFactor[y] += hslColor.hueMultiplier;
                     this.sumHue[y] += hslColor.saturation;
                     this.sumSaturation[y] += hslColor.lightness;
                     this.sumLightMax[y] += hslColor.chroma;
                     ++this.sampleCount[y];
                  }
               }

               int removeX = x - 5;
               if(removeX >= 0 && removeX < this.extendedSizeX) {
                  int underlayId = this.underlayIds[level][removeX][y] & 32767;
                  if(underlayId > 0) {
                     HslColor hslColor = this.getFloorColor(underlayId - 1);
                     this.sumFactor[y] -= hslColor.hueMultiplier;
                     this.sumHue[y] -= hslColor.saturation;
                     this.sumSaturation[y] -= hslColor.lightness;
                     this.sumLightMax[y] -= hslColor.chroma;
                     --this.sampleCount[y];
                  }
               }
            }

            // A second sliding window runs over rows y - 4 to y + 5, so each tile gets the totals
            // of a 10×10 block of underlays.
            if(x >= 1 && x < this.extendedSizeX - 1) {
               int factorTotal = 0;
               int hueTotal = 0;
               int saturationTotal = 0;
               int lightMaxTotal = 0;
               int countTotal = 0;

               for(int y = -5; y < this.extendedSizeY + 5; ++y) {
                  int addY = y + 5;
                  if(addY >= 0 && addY < this.extendedSizeY) {
                     factorTotal += this.sumFactor[addY];
                     hueTotal += this.sumHue[addY];
                     saturationTotal += this.sumSaturation[addY];
                     lightMaxTotal += this.sumLightMax[addY];
                     countTotal += this.sampleCount[addY];
                  }

                  int removeY = y - 5;
                  if(removeY >= 0 && removeY < this.extendedSizeY) {
                     factorTotal -= this.sumFactor[removeY];
                     hueTotal -= this.sumHue[removeY];
                     saturationTotal -= this.sumSaturation[removeY];
                     lightMaxTotal -= this.sumLightMax[removeY];
                     countTotal -= this.sampleCount[removeY];
                  }

                  if(y >= 1 && y < this.extendedSizeY - 1) {
                     // Keeps NoiseUtil.seed at the lowest level handled so far.
                     if(level < NoiseUtil.seed) {
                        NoiseUtil.seed = level;
                     }

                     int underlayId = this.underlayIds[level][x][y] & 32767;
                     int overlayId = this.overlayIds[level][x][y] & 32767;
                     if(underlayId > 0 || overlayId > 0) {
                        int[][] levelHeights = this.heights[level];
                        int heightSW = levelHeights[x][y];
                        int heightSE = levelHeights[x + 1][y];
                        int heightNE = levelHeights[x + 1][y + 1];
                        int heightNW = levelHeights[x][y + 1];
                        int lightSW = this.lightValues[x][y];
                        int lightSE = this.lightValues[x + 1][y];
                        int lightNE = this.lightValues[x + 1][y + 1];
                        int lightNW = this.lightValues[x][y + 1];
                        int hsl;
                        if(underlayId > 0) {
                           // The hue is the chroma-weighted average hue scaled by 256, and the
                           // other two values are plain averages. The tile itself lies in its
                           // window and chroma is at least 1, so neither divisor is zero here.
                           hsl = packHsl(factorTotal * 256 / lightMaxTotal, hueTotal / countTotal, saturationTotal / countTotal);
                        } else {
                           hsl = -1;
                        }

                        int underlayRgb;
                        if(hsl != -1) {
                           underlayRgb = Rasterizer.colorPalette[adjustUnderlayLight(hsl, 96)];
                        } else {
                           underlayRgb = 0;
                        }

                        // A tile with only an underlay is added with shape 0, no texture, and the
                        // underlay HSL lit at its four corners.
                        if(overlayId == 0) {
                           this.scene.addTile(level, x, y, 0, 0, -1, heightSW, heightSE, heightNE, heightNW, adjustUnderlayLight(hsl, lightSW), adjustUnderlayLight(hsl, lightSE), adjustUnderlayLight(hsl, lightNE), adjustUnderlayLight(hsl, lightNW), 0, 0, 0, 0, underlayRgb, 0);
                        } else {
                           // Shapes are stored 0-based by decodeTile and passed 1-based here.
                           int shape = this.tileShapes[level][x][y] + 1;
                           byte rotation = this.tileRotations[level][x][y];
                           int overlayIndex = overlayId - 1;
                           OverlayDefinition overlay = (OverlayDefinition)this.configCache.get(overlayIndex);
                           if(overlay == null) {
                              byte[] data = Client.archives[2].getFile(4, overlayIndex);
                              overlay = new OverlayDefinition();
                              if(data != null) {
                                 overlay.decode(new PacketBuffer(data));
                              }

                              // The secondary colour is applied first so its HSL can be copied
                              // into the secondary fields before setRgb(rgb) overwrites hue,
                              // saturation and lightness.
                              int secondaryRgb = overlay.secondaryRgb;
                              if(secondaryRgb != -1) {
                                 overlay.setRgb(secondaryRgb);
                                 overlay.secondaryHue = overlay.hue;
                                 overlay.secondarySaturation = overlay.saturation;
                                 overlay.secondaryLightness = overlay.lightness;
                              }

                              overlay.setRgb(overlay.rgb);
                           }

                           int texture = overlay.texture;
                           int overlayHsl;
                           int overlayLightHsl;
                           // Textured overlays take the texture's average colour and light with
                           // -1, so adjustOverlayLight returns the bare light value.
                           if(texture >= 0) {
                              overlayHsl = Game.textures.getAverageColor(texture);
                              overlayLightHsl = -1;
                           } else if(overlay.rgb == 16711935) {
                              overlayLightHsl = -2;
                              overlayHsl = -2;
                              texture = -1;
                           } else {
                              overlayHsl = packHsl(overlay.hue, overlay.saturation, overlay.lightness);
                              overlayLightHsl = overlayHsl;
                           }

                           int overlayRgb = overlayHsl != -2 ? Rasterizer.colorPalette[adjustOverlayLight(overlayHsl, 96)] : 0;
                           // When a secondary colour is defined, it replaces the overlay RGB
                           // passed to the scene.
                           if(overlay.secondaryRgb != -1) {
                              int secondaryHsl = packHsl(overlay.secondaryHue, overlay.secondarySaturation, overlay.secondaryLightness);
                              overlayRgb = Rasterizer.colorPalette[adjustOverlayLight(secondaryHsl, 96)];
                           }

                           this.scene.addTile(level, x, y, shape, rotation, texture, heightSW, heightSE, heightNE, heightNW, adjustUnderlayLight(hsl, lightSW), adjustUnderlayLight(hsl, lightSE), adjustUnderlayLight(hsl, lightNE), adjustUnderlayLight(hsl, lightNW), adjustOverlayLight(overlayLightHsl, lightSW), adjustOverlayLight(overlayLightHsl, lightSE), adjustOverlayLight(overlayLightHsl, lightNE), adjustOverlayLight(overlayLightHsl, lightNW), underlayRgb, overlayRgb);
                        }
                     }
                  }
               }
            }
         }

         // Tiles with flag bit 8 get mask 64 on the scene tile.
         for(int y = 1; y < this.extendedSizeY - 1; ++y) {
            for(int x = 1; x < this.extendedSizeX - 1; ++x) {
               int index = this.scene.tileIndex(level, x, y);
               if((this.scene.tileFlags[level][x][y] & 8) != 0) {
                  this.scene.tileMasks[index] |= 64;
               }
            }
         }
      }

      Movement normalScene = this.scene;
      RenderState[] renderStates = normalScene.renderStates;
      int tilesY = normalScene.sizeY;
      int tilesX = normalScene.sizeX;

      for(int level = 0; level < normalScene.levelCount; ++level) {
         for(int x = 0; x < tilesX; ++x) {
            for(int y = 0; y < tilesY; ++y) {
               int index = normalScene.tileIndex(level, x, y);
               if(normalScene.isTileActive(index)) {
                  WallObject wallObject = normalScene.walls[index];
                  if(wallObject != null) {
                     SceneNode primary = wallObject.primary;
                     // Walls with a second model share normals with it before both are lit with
                     // the same light vector as the terrain.
                     if(primary instanceof ModelData2) {
                        ModelData2 primaryModel = (ModelData2)primary;
                        normalScene.mergeTileNormals(primaryModel, level, x, y, 1, 1);
                        SceneNode secondary = wallObject.secondary;
                        if(secondary instanceof Drawable2) {
                           ModelData2 secondaryModel = (ModelData2)secondary;
                           normalScene.mergeTileNormals(secondaryModel, level, x, y, 1, 1);
                           ModelData2.mergeNormals(primaryModel, secondaryModel, 0, 0, 0, false);
                           wallObject.secondary = secondaryModel.light(secondaryModel.ambient, secondaryModel.contrast, -50, -10, -50);
                        }

                        wallObject.primary = primaryModel.light(primaryModel.ambient, primaryModel.contrast, -50, -10, -50);
                     }
                  }

                  byte objectCount = normalScene.objectCounts[index];

                  for(int i = 0; i < objectCount; ++i) {
                     GameObject gameObject = normalScene.objects[index * 5 + i];
                     if(gameObject != null) {
                        SceneNode renderable = gameObject.renderable;
                        if(renderable instanceof ModelData2) {
                           ModelData2 model = (ModelData2)renderable;
                           // Objects merge normals over their whole footprint, from minX to maxX
                           // and minY to maxY inclusive.
                           normalScene.mergeTileNormals(model, level, x, y, gameObject.maxX - gameObject.minX + 1, gameObject.maxY - gameObject.minY + 1);
                           gameObject.renderable = model.light(model.ambient, model.contrast, -50, -10, -50);
                        }
                     }
                  }

                  RenderState renderState = renderStates[index];
                  if(renderState != null) {
                     SceneNode node = renderState.model;
                     if(node instanceof ModelData2) {
                        ModelData2 model = (ModelData2)node;
                        int endX = x + 1;
                        int endY = y + 1;

                        // Of the neighbours, only (x, y + 1), (x + 1, y - 1), (x + 1, y) and (x +
                        // 1, y + 1) are visited. Each adjacent pair of tiles is therefore merged
                        // once, with offsets of 128 per tile plus the height difference.
                        for(int neighbourX = x; neighbourX <= endX; ++neighbourX) {
                           if(neighbourX >= 0 && neighbourX < tilesX) {
                              for(int neighbourY = y - 1; neighbourY <= endY; ++neighbourY) {
                                 if(neighbourY >= 0 && neighbourY < tilesY && (neighbourX >= endX || neighbourY >= endY)) {
                                    int neighbourIndex = normalScene.tileIndex(level, neighbourX, neighbourY);
                                    if(normalScene.isTileActive(neighbourIndex)) {
                                       RenderState neighbour = renderStates[neighbourIndex];
                                       if(neighbour != null && neighbour.model instanceof ModelData2) {
                                          int heightDelta = normalScene.getTileHeight(level, neighbourX, neighbourY) - normalScene.getTileHeight(level, x, y);
                                          ModelData2.mergeNormals(model, (ModelData2)neighbour.model, (neighbourX - x) * 128, heightDelta, (neighbourY - y) * 128, true);
                                       }
                                    }
                                 }
                              }
                           }
                        }

                        renderState.model = model.light(model.ambient, model.contrast, -50, -10, -50);
                     }
                  }
               }
            }
         }
      }

      // Bridge tiles: every level above the ground is shifted down by one.
      for(int x = 0; x < this.extendedSizeX; ++x) {
         for(int y = 0; y < this.extendedSizeY; ++y) {
            // For each bridged tile the ground slot is parked in a temporary slot, and levels 1 to
            // 3 move down one.
            if((this.tileFlags[1][x][y] & 2) == 2) {
               Movement bridgeScene = this.scene;
               int[] tileMasks = bridgeScene.tileMasks;
               ListNode[][][] tiles = bridgeScene.tiles;
               int padding = bridgeScene.padding;
               int localX = x - padding;
               int localY = y - padding;
               int groundIndex = bridgeScene.tileIndex(0, x, y);
               int tempIndex = bridgeScene.tempIndex;
               bridgeScene.copyTile(groundIndex, tempIndex);

               for(int level = 0; level < 3; ++level) {
                  int index = bridgeScene.tileIndex(level, x, y);
                  bridgeScene.copyTile(bridgeScene.levelStride + index, index);
                  if(bridgeScene.isTileActive(index)) {
                     byte objectCount = bridgeScene.objectCounts[index];

                     for(int i = 0; i < objectCount; ++i) {
                        GameObject gameObject = bridgeScene.objects[index * 5 + i];
                        // Tags from placeLocation carry 2 in bits 16 to 18. Only those objects
                        // anchored on this tile are lowered, so multi-tile objects are adjusted
                        // once.
                        if((int)(gameObject.tag >> 16 & 7L) == 2 && gameObject.minX == localX && gameObject.minY == localY) {
                           --gameObject.plane;
                        }
                     }
                  }
               }

               int index = bridgeScene.tileIndex(0, x, y);
               if(!bridgeScene.isTileActive(index)) {
                  bridgeScene.activateTile(index);
               }

               if(tiles[0][x][y] == null) {
                  tiles[0][x][y] = new ListNode(bridgeScene, index);
                  bridgeScene.refreshTile(0, x, y);
               }

               // Mask 32 marks the new level-0 tile as a bridge; load later reads it to add the
               // ground height.
               tileMasks[index] |= 32;
               int topIndex = bridgeScene.tileIndex(3, x, y);
               // The old ground moves into the level-3 slot with mask bit 0 cleared, and is
               // chained after the level-0 node so it still renders underneath.
               bridgeScene.copyTile(tempIndex, topIndex);
               tileMasks[topIndex] &= -2;
               bridgeScene.clearTile(tempIndex);
               tiles[3][x][y] = null;
               bridgeScene.refreshTile(3, x, y);
               tiles[0][x][y].next = new ListNode(bridgeScene, topIndex);
            }
         }
      }

   }

   /**
    * Marks every in-bounds tile of the 64×64 region on all four collision grids, then decodes its
    * 4×64×64 tiles in plane, x, y order. That order must match the file, because decodeTile reads
    * sequentially.
    */
   public final void loadTerrain(byte[] data, int baseX, int baseY, int centerX, int centerY, FlagGrid[] collisionGrids) {
      for(int level = 0; level < 4; ++level) {
         for(int x = baseX; x < baseX + 64; ++x) {
            for(int y = baseY; y < baseY + 64; ++y) {
               if(collisionGrids[level].inBounds(x, y)) {
                  FlagGrid collisionGrid = collisionGrids[level];
                  collisionGrid.setFlags(x - collisionGrid.offsetX, y - collisionGrid.offsetY, 1073741824);
               }
            }
         }
      }

      PacketBuffer buf = new PacketBuffer(data);

      for(int plane = 0; plane < 4; ++plane) {
         for(int tileX = 0; tileX < 64; ++tileX) {
            for(int tileY = 0; tileY < 64; ++tileY) {
               int x = baseX + tileX;
               int y = baseY + tileY;
               // The world coordinate handed to the noise is the passed origin plus the local tile
               // position.
               this.decodeTile(buf, plane, x, y, centerX + x, centerY + y, 0);
            }
         }
      }

   }

   /**
    * Reads an underlay's colour (opcode 1, a 24-bit RGB; all opcodes end at 0) and converts it to
    * HSL scaled to 0..255. It also derives chroma and hueMultiplier for the weighted blend in
    * buildScene. A missing file leaves RGB 0. Results are cached by id.
    */
   public final HslColor getFloorColor(int id) {
      HslColor cached = (HslColor)this.floorCache.get((long)id);
      if(cached != null) {
         return cached;
      } else {
         byte[] data = Client.archives[2].getFile(1, id);
         cached = new HslColor();
         cached.rgb = 0;
         if(data != null) {
            PacketBuffer buf = new PacketBuffer(data);

            int op;
            while((op = buf.readUnsignedByte()) != 0) {
               if(op == 1) {
                  cached.rgb = buf.readUnsigned24();
               }
            }
         }

         int rgb = cached.rgb;
         // Dividing by 256 rather than 255 keeps full channels just under 1. Pure red therefore
         // gives lightness 127, saturation 255 (clamped from 256) and chroma 255.
         double r = (double)(rgb >> 16 & 255) / 256.0D;
         double g = (double)(rgb >> 8 & 255) / 256.0D;
         double b = (double)(rgb & 255) / 256.0D;
         double min = r;
         if(g < r) {
            min = g;
         }

         if(b < min) {
            min = b;
         }

         double max = r;
         if(g > r) {
            max = g;
         }

         if(b > max) {
            max = b;
         }

         double hue = 0.0D;
         double sat = 0.0D;
         double lum = (min + max) / 2.0D;
         // Grey gives min == max, so hue and saturation stay 0. For 0x808080 the lightness is 128
         // and chroma is forced up to 1.
         if(min != max) {
            if(lum < 0.5D) {
               sat = (max - min) / (max + min);
            }

            if(lum >= 0.5D) {
               sat = (max - min) / (2.0D - max - min);
            }

            if(r == max) {
               hue = (g - b) / (max - min);
            } else if(g == max) {
               hue = 2.0D + (b - r) / (max - min);
            } else if(b == max) {
               hue = 4.0D + (r - g) / (max - min);
            }
         }

         hue /= 6.0D;
         cached.saturation = (int)(sat * 256.0D);
         cached.lightness = (int)(lum * 256.0D);
         if(cached.saturation < 0) {
            cached.saturation = 0;
         } else if(cached.saturation > 255) {
            cached.saturation = 255;
         }

         if(cached.lightness < 0) {
            cached.lightness = 0;
         } else if(cached.lightness > 255) {
            cached.lightness = 255;
         }

         // Chroma is saturation scaled by distance from the lightness extremes, times 512. It is
         // forced to at least 1 so that buildScene never divides by zero.
         if(lum > 0.5D) {
            cached.chroma = (int)((1.0D - lum) * sat * 512.0D);
         } else {
            cached.chroma = (int)(512.0D * (sat * lum));
         }

         if(cached.chroma < 1) {
            cached.chroma = 1;
         }

         // hue is a fraction of a full turn at this point, so hueMultiplier is the hue scaled by
         // chroma.
         cached.hueMultiplier = (int)((double)cached.chroma * hue);
         this.floorCache.put(cached, (long)id);
         return cached;
      }
   }

   /**
    * Walks a location file in the same format as loadLocations and reports whether every model of
    * every in-bounds location is loaded. Template maps check all locations, since their positions
    * are relocated later.
    */
   public final boolean areLocationsReady(byte[] data, int centerX, int centerY) {
      PacketBuffer buf = new PacketBuffer(data);
      int id = -1;
      boolean allLoaded = true;

      int idDelta;
      while((idDelta = buf.readLargeSmart()) != 0) {
         id += idDelta;
         int pos = 0;

         int posDelta;
         while((posDelta = buf.readSmartShort()) != 0) {
            pos += posDelta - 1;
            buf.readUnsignedByte();
            int tileX = centerX + (pos >> 6 & 63);
            int tileY = centerY + (pos & 63);
            if(!this.mapDefinition.dynamic && (tileX <= this.minX || tileY <= this.minY || tileX >= this.maxX - 1 || tileY >= this.maxY - 1)) {
               continue;
            }

            LocType2 locType = LocType2.load(id);
            boolean allPresent = true;
            if(locType.modelIds != null) {
               for(int i = 0; i < locType.modelIds.length; ++i) {
                  // Each model id is checked, even after one is missing.
                  allPresent &= LocType2.modelArchive.isFileLoaded(locType.modelIds[i], 0);
               }
            }

            if(!allPresent) {
               allLoaded = false;
            }
         }
      }

      return allLoaded;
   }

   /**
    * Covers a rectangle starting at (centerX, centerY) and spanning radiusX + 1 by radiusY + 1
    * vertices, clipped to the area. It sets ground shade 127 and copies each edge vertex's height
    * from the vertex just outside.
    */
   public final void fillMissingArea(int centerX, int centerY, int radiusX, int radiusY) {
      for(int y = centerY; y <= centerY + radiusY; ++y) {
         for(int x = centerX; x <= centerX + radiusX; ++x) {
            if(x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY) {
               this.shadowLevels[0][this.paddingOffset + x][this.paddingOffset + y] = 127;
               // At corners the copies run in order: the x edges first, then the y edges, which
               // win.
               if(centerX == x && x > 0) {
                  this.heights[0][this.paddingOffset + x][this.paddingOffset + y] = this.heights[0][this.paddingOffset + x - 1][this.paddingOffset + y];
               }

               if(centerX + radiusX == x && x < this.extendedSizeX - 1) {
                  this.heights[0][this.paddingOffset + x][this.paddingOffset + y] = this.heights[0][this.paddingOffset + x + 1][this.paddingOffset + y];
               }

               if(centerY == y && y > 0) {
                  this.heights[0][this.paddingOffset + x][this.paddingOffset + y] = this.heights[0][this.paddingOffset + x][this.paddingOffset + y - 1];
               }

               if(centerY + radiusY == y && y < this.extendedSizeY - 1) {
                  this.heights[0][this.paddingOffset + x][this.paddingOffset + y] = this.heights[0][this.paddingOffset + x][this.paddingOffset + y + 1];
               }
            }
         }
      }

   }

   @Override
   public final void run() {
      // Loops until load succeeds; each failed pass sleeps 20 ms.
      try {
         while(!this.load()) {
            try {
               Thread.sleep(20L);
            } catch (InterruptedException e) {
               ;
            }
         }

      } catch (Throwable e) {
         // Errors are reported and then rethrown, so the executor's task ends with the failure.
         Game.reportError("map loading", e);
         throw e;
      }
   }

   /**
    * Cosine-interpolated value noise. It samples smoothNoise at the four corners of the cell of
    * size shift and blends them with 16.16 weights built from cosTable. shift must be a power of
    * two, because the fraction is read by masking with shift - 1.
    */
   public static int interpolateNoise(int x, int y, int shift) {
      int cellX = x / shift;
      int mask = shift - 1;
      int cellY = y / shift;
      int v0 = NoiseUtil.smoothNoise(cellX, cellY);
      int v1 = NoiseUtil.smoothNoise(cellX + 1, cellY);
      int v2 = NoiseUtil.smoothNoise(cellX, cellY + 1);
      int v3 = NoiseUtil.smoothNoise(cellX + 1, cellY + 1);
      int fracX = 65536 - Rasterizer.cosTable[(x & mask) * 1024 / shift] >> 1;
      int invFracX = 65536 - fracX;
      int fracY = 65536 - Rasterizer.cosTable[(y & mask) * 1024 / shift] >> 1;
      return ((65536 - fracY) * ((v0 * invFracX >> 16) + (v1 * fracX >> 16)) >> 16) + (((invFracX * v2 >> 16) + (v3 * fracX >> 16)) * fracY >> 16);
   }

   /**
    * Scales the 7-bit lightness of a packed HSL by light / 128, clamps it to 2..126 and keeps hue
    * and saturation. For example, 32996 at 96 gives 100 × 96 / 128 = 75, so 32896 + 75 = 32971. An
    * HSL of -1 returns 12345678.
    */
   public static int adjustUnderlayLight(int hsl, int light) {
      if(hsl == -1) {
         return 12345678;
      } else {
         light = (hsl & 127) * light / 128;
         if(light < 2) {
            light = 2;
         } else if(light > 126) {
            light = 126;
         }

         return (hsl & 65408) + light;
      }
   }

   /**
    * Same scaling as adjustUnderlayLight. Here -2 returns 12345678, and -1 (textured) returns the
    * clamped light alone.
    */
   public static int adjustOverlayLight(int hsl, int light) {
      if(hsl == -2) {
         return 12345678;
      } else if(hsl == -1) {
         if(light < 2) {
            light = 2;
         } else if(light > 126) {
            light = 126;
         }

         return light;
      } else {
         light = (hsl & 127) * light / 128;
         if(light < 2) {
            light = 2;
         } else if(light > 126) {
            light = 126;
         }

         return (hsl & 65408) + light;
      }
   }

   /**
    * Halves saturation at each lightness threshold it exceeds, then packs hue / 4 into bits 10 and
    * up, saturation / 32 into bits 7 to 9 and lightness / 2 into bits 0 to 6. For example, (128,
    * 255, 200) halves twice to 63, giving 32768 + 128 + 100 = 32996.
    */
   public static int packHsl(int hue, int saturation, int lightness) {
      if(lightness > 179) {
         saturation /= 2;
      }

      if(lightness > 192) {
         saturation /= 2;
      }

      if(lightness > 217) {
         saturation /= 2;
      }

      if(lightness > 243) {
         saturation /= 2;
      }

      return (hue / 4 << 10) + (saturation / 32 << 7) + lightness / 2;
   }

   /**
    * Creates the scene node, shadow, occlusion and collision for one location, by type: 22 ground
    * decoration, 12 and above objects, 10/11 sized objects, 0 to 3 walls, 9 diagonal, 4 to 8 wall
    * decorations. It writes into the loader chosen by the view's layer rather than any instance,
    * so that loader's scene and heights must already exist.
    */
   public static void placeLocation(MapView mapView, int absoluteZ, int tileX, int tileY, int loc_id, int orientation, int loc_type, FlagGrid collisionGrid) {
      int[] DX = NoiseUtil.DX;
      int[] diagDy = NoiseUtil.DIAG_DY;
      int[] diagDx = NoiseUtil.DIAG_DX;
      // The target loader comes from Game statics, so this must run after that loader's load has
      // allocated its scene.
      RegionLoader loader = mapView.isFirstLayer() ? Game.firstLayerLoader : Game.otherLoader;
      if(absoluteZ < NoiseUtil.seed) {
         NoiseUtil.seed = absoluteZ;
      }
      Movement srcScene = loader.scene;
      byte[][][] shadows = loader.shadowLevels;
      int[][][] flags = loader.collisionFlags;

      LocType2 locType = LocType2.load(loc_id);
      int sizeX;
      int sizeY;
      // Odd orientations swap width and height, so a 3×1 location at orientation 1 occupies 1×3
      // tiles.
      if(orientation == 1 || orientation == 3) {
         sizeX = locType.height;
         sizeY = locType.width;
      } else {
         sizeX = locType.width;
         sizeY = locType.height;
      }

      int tileMidX0;
      int tileMidX1;
      int tileMidY0;
      int tileMidY1;
      // The height is sampled at the footprint's middle vertices. A footprint that runs past maxX
      // falls back to tileX and tileX + 1. For example, size 1 at x 10 samples 10 and 11, and size
      // 2 samples 11 twice.
      if(tileX + sizeX <= srcScene.maxX) {
         tileMidX0 = (sizeX >> 1) + tileX;
         tileMidX1 = (sizeX + 1 >> 1) + tileX;
      } else {
         tileMidX0 = tileX;
         tileMidX1 = tileX + 1;
      }

      tileMidX0 += srcScene.padding;
      tileMidX1 += srcScene.padding;
      if(tileY + sizeY <= srcScene.maxY) {
         tileMidY0 = (sizeY >> 1) + tileY;
         tileMidY1 = (sizeY + 1 >> 1) + tileY;
      } else {
         tileMidY0 = tileY;
         tileMidY1 = tileY + 1;
      }

      tileMidY0 += srcScene.padding;
      tileMidY1 += srcScene.padding;
      int tileX_ = srcScene.padding + tileX;
      int tileY_ = srcScene.padding + tileY;
      // Collision is added only for tiles 1 to 102 on both axes.
      boolean withinRegion = tileX > 0 && tileX < 103 && tileY > 0 && tileY < 103;
      int[][] heights = loader.heights[absoluteZ];
      // The height is the average of the four sampled vertex heights, on the location's own level.
      int height = heights[tileMidX0][tileMidY0] + heights[tileMidX0][tileMidY1] + heights[tileMidX1][tileMidY0] + heights[tileMidX1][tileMidY1] >> 2;
      // Scene coordinates use 128 units per tile, with the centre offset by half the footprint.
      // For example, padded tile 50 of size 2 gives 128 + 6400 = 6528.
      int centerX = (sizeX << 6) + (tileX_ << 7);
      int centerY = (sizeY << 6) + (tileY_ << 7);
      boolean interactive = (locType.animationId != 0 && tileX >= 0 && tileX < 128 && tileY >= 0 && tileY < 128);
      // Tag layout: x in bits 0 to 6, y in bits 7 to 13, level in bits 14 and 15, the value 2 in
      // bits 16 to 18, id in bits 20 to 51 and layers in bits 52 to 63. For example, (10, 20,
      // level 1, id 5) gives 5392906 before layers.
      long tagInfo = ((((long) tileX & 127L) | ((long) tileY & 127L) << 7) | (((long) absoluteZ & 3L) << 14) | ((2L & 7L) << 16) | (((long) loc_id & 4294967295L) << 20) | (((long) mapView.layers & 4095L) << 52));
      // Bit 19 is set unless the type has a nonzero animationId and lies within tiles 0 to 127.
      if (!interactive)
         tagInfo |= 524288L;
      // The type goes in bits 6 and up, orientation in bits 0-1, and 256 is added for ambientSoundId
      // 1. For example, type 10 with orientation 3 gives 643, or 899 with that shading.
      int orientation_x = (loc_type << 6) + orientation;
      if(locType.ambientSoundId == 1) {
         orientation_x += 256;
      }

      // The box spans the footprint in 128-unit scene coordinates, with the footprint swapped for
      // odd orientations.
      if (locType.hasOverrides()) {
         int tileX2;
         int tileY2;
         if (orientation == 1 || orientation == 3) {
            tileX2 = locType.height;
            tileY2 = locType.width;
         } else {
            tileX2 = locType.width;
            tileY2 = locType.height;
         }
         BoxLayout box = new BoxLayout(absoluteZ, tileX << 7, tileY << 7, (tileX + tileX2) << 7, (tileY + tileY2) << 7, locType);
         loader.pendingTasks.addFirst(box);
      }
      SceneNode node;
      // Type 22 goes in the ground decoration slot. Its collision flag is added only when interactType
      // is 1.
      if (loc_type == 22) {
         // Locations with no map icon and no multiloc ids get a static model; the rest become
         // SceneLocation nodes bound to this scene.
         if (locType.mapIconId == -1 && locType.multiLocIds == null) {
            node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, loc_type, orientation, absoluteZ, tileX, tileY, centerX, height, centerY);
         } else {
            SceneLocation location = new SceneLocation(mapView, loc_id, 22, orientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
            location.scene = srcScene;
            node = location;
         }
         srcScene.addGroundDecoration(absoluteZ, tileX, tileY, height, node, tagInfo, orientation_x);
         if (locType.interactType == 1 && collisionGrid != null && withinRegion) {
            ((int[][]) collisionGrid.flags)[tileX - collisionGrid.offsetX][tileY - collisionGrid.offsetY] |= 262144;
            return;
         }
      } else if (loc_type >= 12) {
         if (locType.mapIconId == -1 && locType.multiLocIds == null) {
            node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, loc_type, orientation, absoluteZ, tileX, tileY, centerX, height, centerY);
         } else {
            SceneLocation location = new SceneLocation(mapView, loc_id, loc_type, orientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
            node = location;
            location.scene = srcScene;
         }
         // Types 12 to 21 and above 22 are added as 1×1 objects whatever their size. Collision
         // still uses the full footprint.
         srcScene.addObject(absoluteZ, tileX, tileY, height, 1, 1, node, 0, tagInfo, orientation_x);
         if (loc_type <= 17 && loc_type != 13 && absoluteZ > 0)
            flags[absoluteZ][tileX_][tileY_] |= 2340;
         if (locType.interactType != 0 && collisionGrid != null && withinRegion) {
            collisionGrid.addObject(locType.roofBlocksProjectile, tileX, tileY, sizeX, sizeY);
            return;
         }
      } else if (loc_type == 10 || loc_type == 11) {
         if (locType.mapIconId == -1 && locType.multiLocIds == null) {
            // Types 10 and 11 both build the model as type 10, and 11 passes 256 to addObject.
            node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, 10, orientation, absoluteZ, tileX, tileY, centerX, height, centerY);
         } else {
            SceneLocation location = new SceneLocation(mapView, loc_id, 10, orientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
            node = location;
            location.scene = srcScene;
         }
         // The shadow is added only when the object was actually added and the type casts shadows.
         // Models give extentNeg / 4 capped at 30, for example 80 gives 20, and other nodes give
         // 15.
         if (node != null && srcScene.addObject(absoluteZ, tileX, tileY, height, sizeX, sizeY, node, loc_type == 11 ? 256 : 0, tagInfo, orientation_x) && locType.castsShadow) {
            int shadow;
            if (node instanceof Model) {
               Model model = (Model)node;
               model.computeBounds();
               shadow = model.extentNeg / 4;
               if (shadow > 30)
                  shadow = 30;
            } else {
               shadow = 15;
            }

            // Covers (sizeX + 1) × (sizeY + 1) vertices and only ever raises existing values.
            for (int dx = 0; dx <= sizeX; dx++) {
               for (int dy = 0; dy <= sizeY; dy++) {
                  if (shadow > shadows[absoluteZ][tileX_ + dx][tileY_ + dy]) {
                     shadows[absoluteZ][tileX_ + dx][tileY_ + dy] = (byte) shadow;
                  }
               }
            }
         }

         if (locType.interactType != 0 && collisionGrid != null && withinRegion) {
            collisionGrid.addObject(locType.solid, tileX, tileY, sizeX, sizeY);
         }
      } else if (loc_type == 0) {
         if (locType.mapIconId == -1 && locType.multiLocIds == null) {
            node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, loc_type, orientation, absoluteZ, tileX, tileY, centerX, height, centerY);
         } else {
            SceneLocation location = new SceneLocation(mapView, loc_id, 0, orientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
            node = location;
            location.scene = srcScene;
         }
         // A straight wall uses face mask 1 << orientation; corner walls below use 16 <<
         // orientation.
         srcScene.addWall(absoluteZ, tileX, tileY, height, node, null, 1 << orientation, 0, tagInfo, orientation_x);

         // Each orientation shades and occludes the two vertices along the side its face mask
         // names.
         if (orientation == 0) {
            if (locType.castsShadow) {
               shadows[absoluteZ][tileX_][tileY_] = 50;
               shadows[absoluteZ][tileX_][tileY_ + 1] = 50;
            }
            if (locType.occludes)
               flags[absoluteZ][tileX_][tileY_] |= 585;
         } else if (orientation == 1) {
            if (locType.castsShadow) {
               shadows[absoluteZ][tileX_][tileY_ + 1] = 50;
               shadows[absoluteZ][tileX_ + 1][tileY_ + 1] = 50;
            }
            if (locType.occludes) {
               flags[absoluteZ][tileX_][tileY_ + 1] |= 1170;
            }
         } else if (orientation == 2) {
            if (locType.castsShadow) {
               shadows[absoluteZ][tileX_ + 1][tileY_] = 50;
               shadows[absoluteZ][tileX_ + 1][tileY_ + 1] = 50;
            }
            if (locType.occludes) {
               flags[absoluteZ][tileX_ + 1][tileY_] |= 585;
            }
         } else if (orientation == 3) {
            if (locType.castsShadow) {
               shadows[absoluteZ][tileX_][tileY_] = 50;
               shadows[absoluteZ][tileX_ + 1][tileY_] = 50;
            }
            if (locType.occludes) {
               flags[absoluteZ][tileX_][tileY_] |= 1170;
            }
         }

         if(locType.interactType != 0 && collisionGrid != null && withinRegion) {
            collisionGrid.addWall(locType.solid, tileX, tileY, loc_type, orientation);
         }

         // An ambientLight of 16 leaves the tile's decoration offset unchanged. Any other
         // value is stored plus 1.
         if(locType.ambientLight != 16) {
            srcScene.setDecorationOffset(absoluteZ, tileX, tileY, locType.ambientLight + 1);
            return;
         }
      } else if (loc_type == 1 || loc_type == 3) {
         if (locType.mapIconId == -1 && locType.multiLocIds == null) {
            node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, loc_type, orientation, absoluteZ, tileX, tileY, centerX, height, centerY);
         } else {
            SceneLocation location = new SceneLocation(mapView, loc_id, loc_type, orientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
            node = location;
            location.scene = srcScene;
         }

         srcScene.addWall(absoluteZ, tileX, tileY, height, node, null, 16 << orientation, 0, tagInfo, orientation_x);
         if(locType.castsShadow) {
            if(orientation == 0) {
               shadows[absoluteZ][tileX_][tileY_ + 1] = 50;
            } else if(orientation == 1) {
               shadows[absoluteZ][tileX_ + 1][tileY_ + 1] = 50;
            } else if(orientation == 2) {
               shadows[absoluteZ][tileX_ + 1][tileY_] = 50;
            } else if(orientation == 3) {
               shadows[absoluteZ][tileX_][tileY_] = 50;
            }
         }

         if(locType.interactType != 0 && collisionGrid != null && withinRegion) {
            collisionGrid.addWall(locType.solid, tileX, tileY, loc_type, orientation);
         }
      } else if (loc_type == 2) {
         // The second face of an L-shaped wall is the next orientation clockwise. Orientation 3
         // pairs with 0.
         int adjacentOrientation = orientation + 1 & 3;

         SceneNode first;
         SceneNode second;
         if (locType.mapIconId == -1 && locType.multiLocIds == null) {
            // The first model is requested as orientation + 4, and the second as the plain
            // adjacent orientation.
            first = locType.getModel(2, orientation + 4, heights, centerX, height, centerY);
            second = locType.getModel(2, adjacentOrientation, heights, centerX, height, centerY);
         } else {
            SceneLocation primary = new SceneLocation(mapView, loc_id, 2, orientation + 4, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
            SceneLocation adjacent = new SceneLocation(mapView, loc_id, 2, adjacentOrientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
            adjacent.scene = srcScene;
            primary.scene = srcScene;
            first = primary;
            second = adjacent;
         }

         srcScene.addWall(absoluteZ, tileX, tileY, height, first, second, 1 << orientation, 1 << adjacentOrientation, tagInfo, orientation_x);
         if(locType.occludes) {
            if(orientation == 0) {
               flags[absoluteZ][tileX_][tileY_] |= 585;
               flags[absoluteZ][tileX_][tileY_ + 1] |= 1170;
            } else if(orientation == 1) {
               flags[absoluteZ][tileX_][tileY_ + 1] |= 1170;
               flags[absoluteZ][tileX_ + 1][tileY_] |= 585;
            } else if(orientation == 2) {
               flags[absoluteZ][tileX_ + 1][tileY_] |= 585;
               flags[absoluteZ][tileX_][tileY_] |= 1170;
            } else if(orientation == 3) {
               int previous = flags[absoluteZ][tileX_][tileY_];
               flags[absoluteZ][tileX_][tileY_] = previous | 1170;
               flags[absoluteZ][tileX_][tileY_] = previous | 1755;
            }
         }

         if(locType.interactType != 0 && collisionGrid != null && withinRegion) {
            collisionGrid.addWall(locType.solid, tileX, tileY, loc_type, orientation);
         }

         if(locType.ambientLight != 16) {
            srcScene.setDecorationOffset(absoluteZ, tileX, tileY, locType.ambientLight + 1);
            return;
         }
      } else if (loc_type == 9) {
         if (locType.mapIconId == -1 && locType.multiLocIds == null) {
            node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, loc_type, orientation, absoluteZ, tileX, tileY, centerX, height, centerY);
         } else {
            SceneLocation location = new SceneLocation(mapView, loc_id, loc_type, orientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
            node = location;
            location.scene = srcScene;
         }
         // Diagonal walls go in the object slot as 1×1, and their collision uses the full
         // footprint.
         srcScene.addObject(absoluteZ, tileX, tileY, height, 1, 1, node, 0, tagInfo, orientation_x);
         if (locType.interactType != 0 && collisionGrid != null && withinRegion) {
            collisionGrid.addObject(locType.solid, tileX, tileY, sizeX, sizeY);
         }

         if(locType.ambientLight != 16) {
            // Diagonals store half the ambient value plus one as the decoration offset.
            srcScene.setDecorationOffset(absoluteZ, tileX, tileY, locType.ambientLight / 2 + 1);
            return;
         }
      } else {
         if (loc_type == 4) {
            if (locType.mapIconId == -1 && locType.multiLocIds == null) {
               node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, loc_type, orientation, absoluteZ, tileX, tileY, centerX, height, centerY);
            } else {
               SceneLocation location = new SceneLocation(mapView, loc_id, 4, orientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
               node = location;
               location.scene = srcScene;
            }
            // Straight wall decorations sit on the face at the unscaled offsets from NoiseUtil.DX
            // and NoiseUtil.DY for the orientation.
            srcScene.addWallDecoration(absoluteZ, tileX, tileY, height, node, null, 1 << orientation, 0, DX[orientation], NoiseUtil.DY[orientation], 0, 0, tagInfo, orientation_x);
            return;
         }
         if (loc_type == 5) {
            WallObject wall = srcScene.getWall(absoluteZ, tileX, tileY);
            // The offset is scaled by the ambientLight of the wall already on the tile (its id is
            // read from tag bits 20 and up) plus one, or by 17 with no wall.
            int displacement = (wall != null ? LocType2.load((int) (wall.tag >>> 20 & 0xFFFFFFFFL)).ambientLight : 16) + 1;
            if (locType.mapIconId == -1 && locType.multiLocIds == null) {
               node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, 4, orientation, absoluteZ, tileX, tileY, centerX, height, centerY);
            } else {
               SceneLocation location = new SceneLocation(mapView, loc_id, 4, orientation, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
               node = location;
               location.scene = srcScene;
            }
            srcScene.addWallDecoration(absoluteZ, tileX, tileY, height, node, null, 1 << orientation, 0, DX[orientation] * displacement, NoiseUtil.DY[orientation] * displacement, 0, 0, tagInfo, orientation_x);
            return;
         }
         int defaultDisplacement = 8;
         if (loc_type == 6) {
            GameObject gameObject = srcScene.getObject(absoluteZ, tileX, tileY);
            // Diagonal decorations use half the existing object's ambientLight plus one, or 9 with
            // no object, scaling the diagonal offsets.
            int displacement = (gameObject != null ? LocType2.load(gameObject.getLocId()).ambientLight / 2 : defaultDisplacement) + 1;
            if(locType.mapIconId == -1 && locType.multiLocIds == null) {
               node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, 4, orientation + 4, absoluteZ, tileX, tileY, centerX, height, centerY);
            } else {
               SceneLocation location = new SceneLocation(mapView, loc_id, 4, orientation + 4, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
               node = location;
               location.scene = srcScene;
            }

            srcScene.addWallDecoration(absoluteZ, tileX, tileY, height, node, null, 256, orientation, diagDx[orientation] * displacement, diagDy[orientation] * displacement, 0, 0, tagInfo, orientation_x);
            return;
         }
         if(loc_type == 7) {
            // Type 7 sits on the opposite diagonal face, with unscaled offsets.
            int oppositeOrientation = orientation + 2 & 3;
            if(locType.mapIconId == -1 && locType.multiLocIds == null) {
               node = Client.createLocModel(mapView.grid, srcScene, locType, heights, loc_type, orientation, 4, oppositeOrientation + 4, absoluteZ, tileX, tileY, centerX, height, centerY);
            } else {
               SceneLocation location = new SceneLocation(mapView, loc_id, 4, oppositeOrientation + 4, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
               node = location;
               location.scene = srcScene;
            }

            srcScene.addWallDecoration(absoluteZ, tileX, tileY, height, node, null, 256, oppositeOrientation, diagDx[oppositeOrientation], diagDy[oppositeOrientation], 0, 0, tagInfo, orientation_x);
            return;
         }
         if(loc_type == 8) {
            GameObject gameObject = srcScene.getObject(absoluteZ, tileX, tileY);
            int displacement = (gameObject != null ? LocType2.load(gameObject.getLocId()).ambientLight / 2 : defaultDisplacement) + 1;
            int oppositeOrientation = orientation + 2 & 3;
            SceneNode first;
            SceneNode second;
            if(locType.mapIconId == -1 && locType.multiLocIds == null) {
               // Type 8 places both diagonal faces. The first offset is scaled by the displacement
               // and the second is not.
               first = locType.getModel(4, orientation + 4, heights, centerX, height, centerY);
               second = locType.getModel(4, oppositeOrientation + 4, heights, centerX, height, centerY);
            } else {
               SceneLocation primary = new SceneLocation(mapView, loc_id, 4, orientation + 4, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
               SceneLocation opposite = new SceneLocation(mapView, loc_id, 4, oppositeOrientation + 4, absoluteZ, tileX, tileY, locType.mapIconId, locType.randomizeAnimation, null);
               opposite.scene = srcScene;
               primary.scene = srcScene;
               second = opposite;
               first = primary;
            }
            srcScene.addWallDecoration(absoluteZ, tileX, tileY, height, first, second, 256, orientation, diagDx[orientation] * displacement, diagDy[orientation] * displacement, diagDx[oppositeOrientation], diagDy[oppositeOrientation], tagInfo, orientation_x);
            return;
         }
         // Any type outside 0 to 22 handled above only logs a warning and adds nothing.
         Client.logger.warn("unknown loc type {}", loc_type);
         return;
      }
   }
}
