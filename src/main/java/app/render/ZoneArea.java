/*
 * Describes one area of a zone mapping in one of two layouts chosen by type: type 0 spans whole
 * 64-tile squares, and any other type covers a single 8-by-8 chunk. read fills the fields in a
 * layout-specific order, so the same field holds different values in each layout. containsTile and
 * toLocal test and convert one set of coordinates, and containsChunk and localToWorld the other,
 * each returning null outside the area. clampBounds folds the area's limits into a shared bounds
 * object.
 */
package app.render;

import app.fixedmath.Stepper;

public final class ZoneArea implements Zone {

   /**
    * 0 selects the square layout; every other value selects the chunk layout.
    */
   public final int type;
   public int offsetZ;
   public int sizeY;
   public int minX;
   public int minY;
   public int maxY;
   public int sizeX;
   public int minZ;
   public int offsetX;
   public int maxX;
   public int maxZ;


   public ZoneArea(int type) {
      this.type = type;
   }

   @Override
   public final boolean containsTile(int plane, int x, int y) {
      switch(this.type) {
      case 0:
         // The plane range is half-open and the square ranges are inclusive: with minX 50 and
         // sizeX 51, x from 3200 to 3327 matches.
         if(plane >= this.offsetZ && plane < this.sizeY + this.offsetZ && x >> 6 >= this.minX && x >> 6 <= this.sizeX && y >> 6 >= this.minZ && y >> 6 <= this.offsetX) {
            return true;
         }

         return false;
      default:
         // The chunk spans 8 tiles from minX * 8 + sizeY * 64, so sizeY 50 and minX 3 give x from
         // 3224 to 3231.
         if(plane >= this.maxZ && plane < this.maxZ + this.sizeX && x >= (this.minX << 3) + (this.sizeY << 6) && x <= (this.minX << 3) + (this.sizeY << 6) + 7 && y >= (this.maxY << 3) + (this.offsetZ << 6) && y <= (this.maxY << 3) + (this.offsetZ << 6) + 7) {
            return true;
         }

         return false;
      }
   }

   @Override
   public final void clampBounds(PooledSlot bounds) {
      switch(this.type) {
      case 0:
         // Bounds are only pulled toward the area's values, so calling this once per area leaves y
         // and width at the smallest and x and height at the largest value met.
         if(bounds.y > this.minY) {
            bounds.y = this.minY;
         }

         if(bounds.x < this.maxX) {
            bounds.x = this.maxX;
         }

         if(bounds.width > this.maxY) {
            bounds.width = this.maxY;
         }

         if(bounds.height < this.maxZ) {
            bounds.height = this.maxZ;
         }
         break;
      default:
         if(bounds.y > this.maxX) {
            bounds.y = this.maxX;
         }

         if(bounds.x < this.maxX) {
            bounds.x = this.maxX;
         }

         if(bounds.width > this.minZ) {
            bounds.width = this.minZ;
         }

         if(bounds.height < this.minZ) {
            bounds.height = this.minZ;
         }
      }

   }

   @Override
   public final void read(PacketBuffer buffer) {
      // The field order here defines each layout: two bytes then eight shorts for type 0, and six
      // bytes mixed with four shorts otherwise.
      switch(this.type) {
      case 0:
         this.offsetZ = buffer.readUnsignedByte();
         this.sizeY = buffer.readUnsignedByte();
         this.minX = buffer.readUnsignedShort();
         this.minZ = buffer.readUnsignedShort();
         this.sizeX = buffer.readUnsignedShort();
         this.offsetX = buffer.readUnsignedShort();
         this.minY = buffer.readUnsignedShort();
         this.maxY = buffer.readUnsignedShort();
         this.maxX = buffer.readUnsignedShort();
         this.maxZ = buffer.readUnsignedShort();
         break;
      default:
         this.maxZ = buffer.readUnsignedByte();
         this.sizeX = buffer.readUnsignedByte();
         this.sizeY = buffer.readUnsignedShort();
         this.minX = buffer.readUnsignedByte();
         this.offsetZ = buffer.readUnsignedShort();
         this.maxY = buffer.readUnsignedByte();
         this.maxX = buffer.readUnsignedShort();
         this.offsetX = buffer.readUnsignedByte();
         this.minZ = buffer.readUnsignedShort();
         this.minY = buffer.readUnsignedByte();
      }

   }

   @Override
   public final ArchiveEntry localToWorld(int x, int y) {
      // Only coordinates inside containsChunk's range are converted; the plane of the result is
      // offsetZ for type 0 and maxZ otherwise.
      if(!this.containsChunk(x, y)) {
         return null;
      } else {
         int base;
         int localX;
         int localY;
         switch(this.type) {
         case 0:
            base = this.minX * 64;
            localX = Stepper.translate(this.minY, 64, base, x);
            base = this.minZ * 64;
            localY = Stepper.translate(this.maxY, 64, base, y);
            return new ArchiveEntry(this.offsetZ, localX, localY);
         default:
            base = this.sizeY * 64 + (this.minX * 8 - this.offsetX * 8);
            localX = Stepper.translate(this.maxX, 64, base, x);
            base = this.offsetZ * 64 + (this.maxY * 8 - this.minY * 8);
            localY = Stepper.translate(this.minZ, 64, base, y);
            return new ArchiveEntry(this.maxZ, localX, localY);
         }
      }
   }

   @Override
   public final boolean containsChunk(int x, int y) {
      switch(this.type) {
      case 0:
         // Square ranges are inclusive on both axes, so minY 50 and maxX 50 accept x from 3200 to
         // 3327.
         if(x >> 6 >= this.minY && x >> 6 <= this.maxX) {
            if(y >> 6 >= this.maxY && y >> 6 <= this.maxZ) {
               return true;
            }

            return false;
         }

         return false;
      default:
         // Another 8-tile window, starting at maxX * 64 + offsetX * 8 along x and at minZ * 64 +
         // minY * 8 along y.
         if(x >= (this.maxX << 6) + (this.offsetX << 3) && x <= (this.maxX << 6) + (this.offsetX << 3) + 7 && y >= (this.minZ << 6) + (this.minY << 3) && y <= (this.minZ << 6) + (this.minY << 3) + 7) {
            return true;
         }

         return false;
      }
   }

   @Override
   public final int[] toLocal(int plane, int x, int y) {
      // The plane is only checked, not returned: the array holds the converted x, then y.
      if(!this.containsTile(plane, x, y)) {
         return null;
      } else {
         int[] local = new int[2];
         switch(this.type) {
         case 0:
            local[0] = Stepper.translate(this.minX, 64, this.minY * 64, x);
            local[1] = Stepper.translate(this.minZ, 64, this.maxY * 64, y);
            break;
         default:
            local[0] = Stepper.translate(this.sizeY, 64, this.offsetX * 8 - this.minX * 8 + this.maxX * 64, x);
            local[1] = Stepper.translate(this.offsetZ, 64, this.minY * 8 - this.maxY * 8 + this.minZ * 64, y);
         }

         return local;
      }
   }

}
