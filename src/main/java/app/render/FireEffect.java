/*
 * Animates a fire field 128 columns wide and 256 rows tall and blends it onto Rasterizer2D. draw
 * turns the time into an elapsed tick count and calls updateFlames. That method scrolls intensity
 * up, burns it down with a drifting heat noise, reseeds the bottom rows, adds sparks, box-blurs
 * the grid and advances the palette timers and row waves. render then maps each intensity through
 * the current palette. All grids are 32768-int arrays indexed row * 128 + column.
 */
package app.render;

import osrs.Client;

public final class FireEffect {
   /**
    * Holds 0 to 255 per cell; render uses the value as both palette index and blend weight.
    */
   public int[] intensity;
   /**
    * Grows by 128 per tick and wraps at heat.length, which triggers fresh noise.
    */
   public int noiseOffset;
   public int[] heat;
   public final int[][] paletteMap;
   public final IndexedSprite2[] sprites;
   public int[] palette;
   public int[] scratch;
   /**
    * Ticks not yet turned into sparks.
    */
   public int sparkAccum;
   public int[] paletteB;
   public int[] paletteC;
   public int[] paletteA;
   public int lastTime;
   /**
    * Counts from 1024 down to 0 while paletteB is mixed in; paletteBTimer does the same for
    * paletteC.
    */
   public int paletteATimer;
   public int paletteBTimer;
   public int[] blurred;
   /**
    * Per-row horizontal wave, scrolled up along with the flames.
    */
   public final int[] rowShift;
   public int phase;

   public static boolean debug;

   public FireEffect(IndexedSprite2[] sprites, int[][] paletteMap) {
      this.noiseOffset = 0;
      this.sparkAccum = 0;
      this.lastTime = 0;
      this.rowShift = new int[256];
      this.phase = 0;
      this.paletteATimer = 0;
      this.paletteBTimer = 0;
      this.sprites = sprites;
      this.paletteMap = paletteMap;
      this.initialize();
   }

   /**
    * Steps each channel toward b by (b - a + 1) * t / 64; red 0 to 255 at t 32 gives 128, and t
    * below 64 never quite reaches b.
    */
   public static int interpolateColor(int a, int b, int t) {

      int a_r = a >> 16 & 255;
      int a_g = a >> 8 & 255;
      int a_b = a & 255;
      int b_r = b >> 16 & 255;
      int b_g = b >> 8 & 255;
      int b_b = b & 255;
      int r = a_r + ( ( b_r - a_r + 1 ) * t / 64 );
      r &= 255;
      int g = a_g + ( ( b_g - a_g + 1 ) * t / 64 );
      g &= 255;
      int b_ = a_b + ( ( b_b - a_b + 1 ) * t / 64 );
      b_ &= 255;
      return r << 16 | g << 8 | b_;
   }

   /**
    * Weights b by t/256 and a by the rest, doing red and blue in one multiply and green in
    * another; t 0 gives a, and 256 gives b.
    */
   public static int blendColors(int a, int b, int t) {
      int inv = 256 - t;
      return (((b & 65280) * t + (a & 65280) * inv & 16711680) + ((b & 16711935) * t + (a & 16711935) * inv & -16711936)) >> 8;
   }

   /**
    * Four 64-step ramps through the five colours fill the 256 entries.
    */
   public static int[] buildPalette(int a, int b, int c, int d, int e) {
      int[] palette = new int[256];
      int index = 0;

      int t;
      for(t = 0; t < 64; ++t) {
         palette[index++] = interpolateColor(a, b, t);
      }

      for(t = 0; t < 64; ++t) {
         palette[index++] = interpolateColor(b, c, t);
      }

      for(t = 0; t < 64; ++t) {
         palette[index++] = interpolateColor(c, d, t);
      }

      for(t = 0; t < 64; ++t) {
         palette[index++] = interpolateColor(d, e, t);
      }

      return palette;
   }

   public final void render(int baseX) {
      int[] palette = this.palette;
      int length = palette.length;
      if (this.paletteATimer > 0) {
         this.mixPalette(this.paletteB, this.paletteATimer);
      } else if (this.paletteBTimer > 0) {
         this.mixPalette(this.paletteC, this.paletteBTimer);
      } else {
         // System.arraycopy(src, srcPos, dest, destPos, length)
         System.arraycopy(this.paletteA, 0, palette, 0, length);
      }

      int yOffset = 0;

      int x;
      int widthClamp;
      for(x = 1; x < 255; ++x) {
         // x is the row here, and the shift shrinks toward the bottom: rowShift 40 at row 128
         // moves 20 pixels, and at row 254 it moves none.
         int shift = (256 - x) * this.rowShift[x] / 256;
         int xOffset = shift + baseX;
         int x0 = 0;
         // Left clipping skips the first intensity cells instead of writing at negative columns.
         if (xOffset < 0) {
            x0 = -xOffset;
            xOffset = 0;
         }

         int x1 = xOffset + 128;
         if (x1 >= Rasterizer2D.width) {
            widthClamp = Rasterizer2D.width - xOffset;
         } else {
            widthClamp = 128;
         }

         // The field starts eight rows down on the target.
         int offset = (x + 8) * Rasterizer2D.width + xOffset;
         int pri = yOffset + x0;

         for(x0 = x0; x0 < widthClamp; ++x0) {
            int alpha = this.intensity[pri++];
            int column = offset % Rasterizer2D.width;
            // Zero intensity is transparent; clipped columns are skipped but still advance offset.
            if (alpha != 0 && column >= Rasterizer2D.clipMinX && column < Rasterizer2D.clipMaxX) {
               int y = 256 - alpha;
               int color = this.palette[alpha];
               int dst = Rasterizer2D.pixels[offset];
               // Blends with weight alpha/256 and sets the top byte to 255.
               Rasterizer2D.pixels[offset] = (((color & 16711935) * alpha + (dst & 16711935) * y & -16711936) + ((color & '\uff00') * alpha + (dst & '\uff00') * y & 16711680)) >> 8 | -16777216;
               ++offset;
            } else {
               ++offset;
            }
         }

         // skip the rest of the 128-wide intensity row
         yOffset = pri + (128 - widthClamp);
      }

   }

   /**
    * A timer above 768 fades target in over paletteA, 257 to 768 holds it, and 256 or below fades
    * it back; timer 900 gives target a weight of 124.
    */
   public final void mixPalette(int[] target, int timer) {
      int[] palette = this.palette;
      int length = palette.length;

      for(int i = 0; i < length; ++i) {
         if (timer > 768) {
            this.palette[i] = blendColors(this.paletteA[i], target[i], 1024 - timer);
         } else if (timer > 256) {
            this.palette[i] = target[i];
         } else {
            this.palette[i] = blendColors(target[i], this.paletteA[i], 256 - timer);
         }
      }
   }

   /**
    * Clears heat, scatters 5000 random values and smooths them with 20 four-neighbour averaging
    * passes. It then zeroes the cells under the sprite's non-zero pixels, offset by 16.
    */
   public final void generateNoise(IndexedSprite2 sprite) {
      int i;
      for(i = 0; i < this.heat.length; ++i) {
         this.heat[i] = 0;
      }

      for(i = 0; i < 5000; ++i) {
         int random = (int)(Math.random() * 128.0 * 256.0);
         this.heat[random] = (int)(Math.random() * 256.0);
      }

      for(i = 0; i < 20; ++i) {
         int x;
         int y;
         int pos;
         for(y = 1; y < 255; ++y) {
            for(x = 1; x < 127; ++x) {
               pos = (y << 7) + x;
               this.scratch[pos] = (this.heat[pos - 1] + this.heat[pos + 1] + this.heat[pos - 128] + this.heat[pos + 128]) / 4;
            }
         }

         // The swap makes each pass read the previous result, so heat ends up holding the last
         // one.
         int[] temp = this.heat;
         this.heat = this.scratch;
         this.scratch = temp;
      }

      if (sprite != null) {
         int pos = 0;

         for(int y = 0; y < sprite.height3; ++y) {
            for(int x = 0; x < sprite.width3; ++x) {
               if (sprite.pixels3[pos++] != 0) {
                  int hx = x + 16 + sprite.offsetX;
                  int hy = y + 16 + sprite.offsetY;
                  int heatPos = (hy << 7) + hx;
                  this.heat[heatPos] = 0;
               }
            }
         }
      }

   }

   public final void initialize() {
      // paletteMap needs three rows of five colours: the base palette and the two timed ones.
      this.paletteA = buildPalette(this.paletteMap[0][0], this.paletteMap[0][1], this.paletteMap[0][2], this.paletteMap[0][3], this.paletteMap[0][4]);
      this.paletteB = buildPalette(this.paletteMap[1][0], this.paletteMap[1][1], this.paletteMap[1][2], this.paletteMap[1][3], this.paletteMap[1][4]);
      this.paletteC = buildPalette(this.paletteMap[2][0], this.paletteMap[2][1], this.paletteMap[2][2], this.paletteMap[2][3], this.paletteMap[2][4]);
      this.palette = new int[256];
      this.noiseOffset = 0;
      this.heat = new int[32768];
      this.scratch = new int[32768];
      this.generateNoise((IndexedSprite2)null);
      this.intensity = new int[32768];
      this.blurred = new int[32768];
   }

   public final void draw(int baseX, int time) {
      if (debug) {
         Rasterizer2D.setClip(baseX - 22, 0, baseX + 128, Rasterizer2D.height);
      }

      try {
         if (this.intensity == null) {
            this.initialize();
         }

         // The first call only records time, which gives a delta of zero.
         if (this.lastTime == 0) {
            this.lastTime = time;
         }

         int delta = time - this.lastTime;
         // Jumps of 256 or more and negative deltas skip the update but still render.
         if (delta >= 256) {
            delta = 0;
         }

         this.lastTime = time;
         if (delta > 0) {
            this.updateFlames(delta);
         }

         this.render(baseX);
      } catch (Exception e) {
         Client.errorReporter.report("failed drawing fire", e);
      }

   }

   public final void updateFlames(int elapsed) {
      // Once the offset passes heat.length, noise is regenerated around one of sprites[0] to
      // sprites[11], so twelve sprites are needed.
      this.noiseOffset += elapsed * 128;
      if (this.noiseOffset > this.heat.length) {
         this.noiseOffset -= this.heat.length;
         int index = (int)(Math.random() * 12.0);
         this.generateNoise(this.sprites[index]);
      }

      int y;
      int x;
      int pos;
      for(y = 0; y < 256 - elapsed; ++y) {
         int row = y * 128;

         for(x = 0; x < 128; ++x) {
            // Each cell takes the value elapsed rows below it, minus heat * elapsed / 6, floored
            // at zero; the mask wraps because 32768 is a power of two.
            pos = this.intensity[row + x + elapsed * 128];
            pos -= this.heat[row + x + this.noiseOffset & this.heat.length - 1] * elapsed / 6;
            if (pos < 0) {
               pos = 0;
            }

            this.intensity[row + x] = pos;
         }
      }

      // Newly exposed bottom rows get 255 at even odds in columns 11 to 117, and 0 otherwise.
      for(y = 256 - elapsed; y < 256; ++y) {
         pos = y * 128;

         for(x = 0; x < 128; ++x) {
            int roll = (int)(Math.random() * 100.0);
            if (roll < 50 && x > 10 && x < 118) {
               this.intensity[pos + x] = 255;
            } else {
               this.intensity[pos + x] = 0;
            }
         }
      }

      if (this.paletteATimer > 0) {
         this.paletteATimer = Math.max(0, this.paletteATimer - elapsed * 4);
      }

      if (this.paletteBTimer > 0) {
         this.paletteBTimer = Math.max(0, this.paletteBTimer - elapsed * 4);
      }

      // With both timers idle, a roll in [0, 2000/elapsed) starts timer A on 0 or timer B on 1; at
      // elapsed 1 each has a 1-in-2000 chance.
      if (this.paletteATimer == 0 && this.paletteBTimer == 0) {
         y = (int)((double)0 + Math.random() * (double)(2000 / elapsed));
         if (y == 0) {
            this.paletteATimer = 1024;
         }

         if (y == 1) {
            this.paletteBTimer = 1024;
         }
      }

      int offset;
      for(offset = 0; offset < 256 - elapsed; ++offset) {
         this.rowShift[offset] = this.rowShift[offset + elapsed];
      }

      for(offset = 256 - elapsed; offset < 256; ++offset) {
         // The three sines sum to at most 42 pixels either way.
         y = (int)(16.0D * Math.sin((double)this.phase / 14.0D) + 14.0D * Math.sin((double)this.phase / 15.0D) + 12.0D * Math.sin((double)this.phase / 16.0D));
         this.rowShift[offset] = y;
         ++this.phase;
      }

      this.sparkAccum += elapsed;
      // Blur radius: at elapsed 1 it alternates between 0 and 1 with the cycle's parity, and
      // elapsed 3 on an odd cycle gives 2, a 5-cell window. Sparks wait for a non-zero radius.
      offset = ((Client.cycle & 1) + elapsed) / 2;
      if (offset > 0) {
         // Adds 100 sparks per accumulated tick, in rows 128 to 255 and columns 2 to 125.
         for(y = 0; y < 100 * this.sparkAccum; ++y) {
            int xx = (int)(Math.random() * 124.0) + 2;
            x = (int)(Math.random() * 128.0) + 128;
            pos = (x << 7) + xx;
            this.intensity[pos] = 192;
         }

         this.sparkAccum = 0;

         // horizontal box blur
         for(int row = 0; row < 256; ++row) {
            int rowStart = row * 128;
            int sum = 0;

            // Sliding sum over [column - offset, column + offset]; cells past the row ends count
            // as zero.
            for(int column = -offset; column < 128; ++column) {
               if (offset + column < 128) {
                  pos = rowStart + column + offset;
                  sum += this.intensity[pos];
               }

               if (column - offset - 1 >= 0) {
                  pos = rowStart + column - offset - 1;
                  sum -= this.intensity[pos];
               }

               if (column >= 0) {
                  this.blurred[rowStart + column] = sum / (offset * 2 + 1);
               }
            }
         }

         // vertical box blur
         for(y = 0; y < 128; ++y) {
            x = 0;

            // The same window runs down each column, written back into intensity.
            for(pos = -offset; pos < 256; ++pos) {
               int rowOffset = pos * 128;
               if (offset + pos < 256) {
                  x += this.blurred[y + offset * 128 + rowOffset];
               }

               if (pos - offset - 1 >= 0) {
                  x -= this.blurred[y + rowOffset - (offset + 1) * 128];
               }

               if (pos >= 0) {
                  this.intensity[rowOffset + y] = x / (offset * 2 + 1);
               }
            }
         }

      }
   }

}
