/*
 * Decodes a map region's per-tile terrain from an archive file into plane-indexed arrays of
 * underlays, overlays, settings, shape types and located objects. load fetches the bytes and hands
 * them to the subclass's processBuffer, and readTile decodes one tile record from a buffer. No
 * array is allocated here, so they must exist before readTile runs. loaded and ready are set only
 * after a non-null file is processed, so a missing file lets a later load try again.
 */
package app.render;

import java.util.LinkedList;
import app.map.region.SortUtil;

public abstract class MapRegionLoader {
   public byte[][][] overlayTypes;
   public Tile[][][][] locations;
   public int originX;
   public int originY;
   public int width;
   public int height;
   public int planeCount;
   public int tileCount;
   public byte[][][] tileSettings;
   public short[][][] tileUnderlays;
   public short[][][] tileOverlays;
   public boolean loaded = false;
   public boolean ready = false;
   public int fileIndex = -1;
   public int archiveId = -1;

   public MapRegionLoader() {
      new LinkedList();
   }

   public final boolean isComplete() {
      return this.loaded && this.ready;
   }

   public final void load(Archive archive) {
      if(!this.isComplete()) {
         byte[] data = archive.getFile(this.fileIndex, this.archiveId);
         if(data != null) {
            this.processBuffer(new PacketBuffer(data));
            this.loaded = true;
            this.ready = true;
         }

      }
   }

   public final void readTile(int x, int y, PacketBuffer buffer) {
      // Flag bit 1 selects a short form: an optional overlay (bit 2) and then an underlay, both on
      // plane 0. Otherwise bit 2 adds overlays, bit 4 adds locations, and bits 8 and 16 give the
      // location level count minus one. Flags 0 reads nothing more.
      int flags = buffer.readUnsignedByte();
      if(flags != 0) {
         if((flags & 1) != 0) {
            if((flags & 2) != 0) {
               this.tileOverlays[0][x][y] = (short)buffer.readUnsignedShort();
            }

            // Unsigned shorts above 32767 become negative when stored as short.
            this.tileUnderlays[0][x][y] = (short)buffer.readUnsignedShort();
         } else {
            boolean hasOverlays = (flags & 2) != 0;
            boolean hasLocations = (flags & 4) != 0;
            // Example: flags 30 gives (24 >> 3) + 1 = 4 levels, with overlays and locations both
            // on; the level count ranges from 1 to 4.
            int locationLevels = ((flags & 24) >> 3) + 1;
            this.tileUnderlays[0][x][y] = (short)buffer.readUnsignedShort();
            if(hasOverlays) {
               int count = buffer.readUnsignedByte();

               for(int level = 0; level < count; ++level) {
                  int overlay = buffer.readUnsignedShort();
                  // A zero overlay reads no info byte, so that plane keeps its prior values.
                  // Otherwise the top six bits of info become the setting and the low two the
                  // shape type.
                  if(overlay != 0) {
                     this.tileOverlays[level][x][y] = (short)overlay;
                     int info = buffer.readUnsignedByte();
                     this.tileSettings[level][x][y] = (byte)(info >> 2);
                     this.overlayTypes[level][x][y] = (byte)(info & 3);
                  }
               }
            }

            if(hasLocations) {
               for(int level = 0; level < locationLevels; ++level) {
                  int count = buffer.readUnsignedByte();
                  if(count != 0) {
                     Tile[] tiles = this.locations[level][x][y] = new Tile[count];

                     for(int index = 0; index < count; ++index) {
                        int id;
                        // Ids are smart-encoded below major version 238 and are full four-byte
                        // ints from then on, so the byte layout depends on SortUtil.majorVersion.
                        if(SortUtil.majorVersion < 238) {
                           id = buffer.readSmartSignedInt();
                        } else {
                           id = buffer.readInt();
                        }

                        int info = buffer.readUnsignedByte();
                        tiles[index] = new Tile(id, info >> 2, info & 3);
                     }
                  }
               }
            }
         }

      }
   }

   public abstract void processBuffer(PacketBuffer buffer);
}
