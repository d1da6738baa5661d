/*
 * Holds an overlay's colour settings read from an opcode stream, with a static loader and a
 * 64-entry LruCache, and converts a packed RGB value into hue, saturation and lightness on a 0 to
 * 255 scale.
 */
package app.render;

public final class OverlayDefinition extends LinkedNode2 {

   public static Archive loader;
   public static final LruCache cache = new LruCache(64);
   public int rgb = 0;
   public int texture = -1;
   public int secondaryHue;
   public int secondarySaturation;
   public int secondaryLightness;
   public int hue;
   public int saturation;
   public int lightness;
   public int secondaryRgb = -1;

   public static void setLoader(CacheGroup group) {
      loader = group;
   }

   /**
    * Reads opcode and payload pairs until opcode 0; opcodes 5 and 8 carry no payload, 9 carries
    * one byte that is read and dropped, and any other unlisted opcode is taken as having none.
    */
   public final void decode(PacketBuffer buffer) {
      while(true) {
         int opcode = buffer.readUnsignedByte();
         if(opcode == 0) {
            return;
         }

         if(opcode == 1) {
            this.rgb = buffer.readUnsigned24();
         } else if(opcode == 2) {
            this.texture = buffer.readUnsignedByte();
         } else if(opcode == 5) {
            ;
         } else if(opcode == 7) {
            this.secondaryRgb = buffer.readUnsigned24();
         } else if(opcode != 8) {
            if(opcode == 9) {
               buffer.readUnsignedByte();
            }
         }
      }
   }

   public final void setRgb(int rgb) {
      // Channels are divided by 256, so 255 maps to 0.996 and no scaled result reaches 256. Grey
      // 0x808080 gives hue 0, saturation 0 and lightness 128.
      double red = (double)(rgb >> 16 & 255) / 256.0D;
      double green = (double)(rgb >> 8 & 255) / 256.0D;
      double blue = (double)(rgb & 255) / 256.0D;
      double min = red;
      double candidate = red;
      if(green < red) {
         min = green;
      }

      if(blue < min) {
         min = blue;
      }

      double level;
      if(green > candidate) {
         level = green;
      } else {
         level = candidate;
      }

      double max = level;
      if(blue > level) {
         max = blue;
      }

      level = (min + max) / 2.0D;
      double hue = 0.0D;
      double saturation = 0.0D;
      if(min != max) {
         if(level < 0.5D) {
            saturation = (max - min) / (min + max);
         }

         if(level >= 0.5D) {
            saturation = (max - min) / (2.0D - max - min);
         }

         if(red == max) {
            hue = (green - blue) / (max - min);
         } else if(green == max) {
            hue = 2.0D + (blue - red) / (max - min);
         } else if(blue == max) {
            hue = 4.0D + (red - green) / (max - min);
         }
      }

      // Hue is not clamped: 0xFF00FF takes the red branch with (0 - 0.996) / 0.996 = -1, so hue
      // becomes -1/6 * 256, which truncates to -42, while saturation 256 clamps to 255 and
      // lightness is 127.
      hue /= 6.0D;
      this.hue = (int)(hue * 256.0D);
      this.saturation = (int)(saturation * 256.0D);
      this.lightness = (int)(level * 256.0D);
      if(this.saturation < 0) {
         this.saturation = 0;
      } else if(this.saturation > 255) {
         this.saturation = 255;
      }

      if(this.lightness < 0) {
         this.lightness = 0;
      } else if(this.lightness > 255) {
         this.lightness = 255;
      }

   }
}
