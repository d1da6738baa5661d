package app.render;

/**
 * Draws horizontal spans into a pixel row with a per-pixel depth test, either textured with
 * perspective-stepped coordinates or shaded from colourMap.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {

   /**
    * This holds the same array as Rasterizer.colorPalette, so a change made through either is seen
    * through both.
    */
   public final int[] colourMap = Rasterizer.colorPalette;
   public boolean alphaBlend = false;

   public final StreamState state;

   public void blendPixelIfVisible(int[] pixels, float[] depths, int[] texture, int textureStart, int damage, int health, int center, float entry) {
      // The packed texel holds u above bit 18 and v above bit 7. So >>>25 takes a 0..127 column,
      // and & 16256 keeps the row already multiplied by 128. For example, 0x06000500 reads entry 3
      // + 1280 = 1283 of a 128-by-128 texture.
      int textureColour = texture[(center >>> 25) + (center & 16256)];
      if (textureColour != 0) {
         int pixel = pixels[textureStart];
         // Negating turns a goodMatch of 1 into all bits set. The blend is written only where both
         // this and the depth result are all ones; any other pixel keeps its value.
         int goodMatch = state.goodMatch * -1;
         int mask = signOfDifference(depths[textureStart], entry) & goodMatch;
         // Red and blue are scaled in one multiply and green in another, so each channel becomes
         // channel*damage/256 (0x80 with damage 128 gives 0x40). Damage and health must stay at or
         // below 256, or the products spill into the next channel.
         pixels[textureStart] = (~mask & pixel) + (mask & (((pixel & 0xFF00) * damage & 0xFF0000 | (0xFF00FF & pixel) * damage & ~0xFF00FF) >> 8)
               + (((textureColour & 0xFF00) * health & 0xFF0000 | (textureColour & 0xFF00FF) * health & ~0xFF00FF) >> 8));
      }
   }

   public void drawPixel(int[] pixels, float[] depths, int[] texture, int textureStart, int health, int center, float entry) {
      int textureColour = texture[(center >>> 25) + (center & 16256)];
      if (textureColour != 0) {
         writePixel(entry, textureStart, ((0xFF00 & textureColour) * health & 0xFF0000) + ((textureColour & 0xFF00FF) * health & ~0xFF00FF) >> 8, signOfDifference(depths[textureStart], entry), depths, pixels);
      }
   }

   public void blendPixel(int[] pixels, float[] depths, int[] texture, int textureStart, int damage, int health, int center, float entry) {
      int textureColour = texture[(center >>> 25) + (center & 16256)];
      int pixel = pixels[textureStart];
      int goodMatch = state.goodMatch * -1;
      int mask = signOfDifference(depths[textureStart], entry) & goodMatch;
      pixels[textureStart] = (~mask & pixel) + (mask & (((pixel & 0xFF00) * damage & 0xFF0000 | (0xFF00FF & pixel) * damage & ~0xFF00FF) >> 8)
            + (((textureColour & 0xFF00) * health & 0xFF0000 | (textureColour & 0xFF00FF) * health & ~0xFF00FF) >> 8));
   }

   public void writePixel(float depth, int index, int colour, int visible, float[] depths, int[] pixels) {
      // The masks decide whether the colour and the depth are written.
      int colourMask = state.goodMatch * -1 & visible;
      // Colour and depth use separate flags, so a pixel can be coloured without updating its
      // depth, or the reverse.
      int depthMask = visible & state.lazyLevel * -1;
      pixels[index] = colour & colourMask | ~colourMask & pixels[index];
      // Depth is selected through its raw bits, so a kept depth stays bit-for-bit unchanged.
      depths[index] = Float.intBitsToFloat(Float.floatToRawIntBits(depth) & depthMask | ~depthMask & Float.floatToRawIntBits(depths[index]));
   }

   public void blendConstant(float depth, int index, int blend, int damage, float[] depths, int[] pixels) {
      int pixel = pixels[index];
      int goodMatch = state.goodMatch * -1;
      int mask = signOfDifference(depths[index], depth) & goodMatch;
      pixels[index] = (~mask & pixel) + (mask & (0xFF00 & (pixel & 0xFF00) * damage >> 8) + ((pixel & 0xFF00FF) * damage >> 8 & 16711935) + blend);
   }

   public void drawSpan(int[] pixels, int[] texture, int offset, int startX, int endX, int shade, int shadeStep, float depth, float depthStep, int uOrigin, int vOrigin, int wOrigin, int uStep, int vStep, int wStep) {
      int endU = 0;
      // Clamping happens only when state.finished is set; otherwise the caller must keep startX
      // and endX inside the row.
      if (this.state.finished) {
         int maxLazy = this.state.maxLazy;
         endX = endX <= maxLazy ? endX : maxLazy;

         if (startX < 0) {
            startX = 0;
         }
      }

      if (startX < endX) {
         int index = offset + startX;
         int shadePos = startX * shadeStep + shade;
         float z = startX * depthStep + depth;
         int length = endX - startX;
         // Texture coordinates are measured from state.matchLength, not from the span start.
         int dx = startX - this.state.matchLength;
         int u = uStep * dx + uOrigin;
         int v = vStep * dx + vOrigin;
         int w = dx * wStep + wOrigin;
         int startW = w >> 14;
         int startU;
         int startV;
         // u and v are divided by w only at the two span ends; pixels in between step linearly
         // between those two texels. A w whose top bits are zero maps that end to texel 0 instead
         // of dividing by zero.
         if (startW != 0) {
            startU = u / startW;
            startV = v / startW;
         } else {
            startV = 0;
            startU = 0;
         }

         int uEnd = uStep * length + u;
         int vEnd = vStep * length + v;
         int endW = wStep * length + w >> 14;
         int endV;
         if (endW != 0) {
            endU = uEnd / endW;
            endV = vEnd / endW;
         } else {
            endV = 0;
         }

         // Texture coordinates packed as u in the upper bits and v in the lower bits
         int texel = (startU << 18) + startV;
         // length is at least 1 here because startX < endX, so this division is defined.
         int texelStep = SpanMath.Stepper.combineStep(endV, startV, length, (endU - startU) / length << 18);
         int blocks = length >> 3;
         int shadeBlockStep = shadeStep << 3;
         // light changes only once per block of eight pixels, so every pixel in a block gets the
         // same shade. The leftover pixels use the last value.
         int light = shadePos >> 8;
         if (this.alphaBlend) {
            while (blocks-- > 0) {
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               shadePos += shadeBlockStep;
               light = shadePos >> 8;
            }

            int remaining = length & 7;

            while (remaining-- > 0) {
               drawLitPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
            }
         } else {
            while (blocks-- > 0) {
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
               shadePos += shadeBlockStep;
               light = shadePos >> 8;
            }

            int remaining = length & 7;

            while (remaining-- > 0) {
               drawPixel(pixels, depthBuffer, texture, index++, light, texel, z);
               texel += texelStep;
               z += depthStep;
            }
         }

      }
   }

   public void drawTexturedSpan(int[] pixels, int offset, int startX, int endX, float colourPos, float colourStep, float depth, float depthStep) {
      int clippedEnd;
      if (this.state.finished) {
         clippedEnd = this.state.maxLazy;
         if (endX <= clippedEnd) {
            clippedEnd = endX;
         }

         if (startX < 0) {
            startX = 0;
         }
      } else {
         clippedEnd = endX;
      }

      if (startX < clippedEnd) {
         // This starts one before the first pixel because every write pre-increments index.
         int index = offset + startX - 1;
         colourPos += startX * colourStep;
         depth += startX * depthStep;
         boolean flush = this.state.flush;
         if (flush) {
            int length = clippedEnd - startX;
            // In flush mode the colour is sampled once per four pixels, and colourPos advances
            // four steps at a time.
            int blocks = length >> 2;
            float blockStep = colourStep * 4.0F;
            int position = this.state.position;
            if (position == 0) {
               // The guard is needed because the do-while body would otherwise run once even with
               // no full block.
               if (blocks > 0) {
                  do {
                     // Masking to 16 bits keeps the index in 0..65535 whatever colourPos holds, so
                     // colourMap needs at least 65536 entries.
                     int colour = this.colourMap[((int) colourPos) & 65535];
                     colourPos += blockStep;
                     plotPixel(pixels, depthBuffer, index + 1, colour, depth);
                     depth += depthStep;
                     plotPixel(pixels, depthBuffer, index + 2, colour, depth);
                     depth += depthStep;
                     plotPixel(pixels, depthBuffer, index + 3, colour, depth);
                     depth += depthStep;
                     index += 4;
                     plotPixel(pixels, depthBuffer, index, colour, depth);
                     depth += depthStep;
                  } while (--blocks > 0);
               }

               int remaining = length & 0x3;
               if (remaining > 0) {
                  int colour = this.colourMap[((int) colourPos) & 65535];

                  do {
                     plotPixel(pixels, depthBuffer, ++index, colour, depth);
                     depth += depthStep;
                  } while (--remaining > 0);
               }

               return;
            }

            // position 0 draws the colour as is. Otherwise the old pixel keeps position/256 and
            // the colour adds (256 - position)/256; for example, position 64 gives 1/4 old and 3/4
            // new.
            int inverse = 256 - position;
            if (blocks > 0) {
               do {
                  int colour = this.colourMap[((int) colourPos) & 65535];
                  colourPos += blockStep;
                  // The colour's share is worked out once per block and reused for all four of its
                  // pixels.
                  int blend = ((colour & 0xFF00) * inverse >> 8 & 0xFF00) + ((colour & 0xFF00FF) * inverse >> 8 & 0xFF00FF);
                  this.blendConstant(depth, index + 1, blend, position, depthBuffer, pixels);
                  depth += depthStep;
                  this.blendConstant(depth, index + 2, blend, position, depthBuffer, pixels);
                  depth += depthStep;
                  this.blendConstant(depth, index + 3, blend, position, depthBuffer, pixels);
                  depth += depthStep;
                  index += 4;
                  this.blendConstant(depth, index, blend, position, depthBuffer, pixels);
                  depth += depthStep;
               } while (--blocks > 0);
            }

            int remaining = length & 0x3;
            if (remaining > 0) {
               int colour = this.colourMap[((int) colourPos) & 65535];
               int blend = ((colour & 0xFF00) * inverse >> 8 & 0xFF00) + ((colour & 0xFF00FF) * inverse >> 8 & 0xFF00FF);

               do {
                  this.blendConstant(depth, ++index, blend, position, depthBuffer, pixels);
                  depth += depthStep;
               } while (--remaining > 0);
            }

            return;
         }

         int length = clippedEnd - startX;
         int position = this.state.position;
         if (position == 0) {
            // length is at least 1, so the do-while runs exactly length times.
            do {
               index++;
               writePixel(depth, index, this.colourMap[((int) colourPos) & 65535], signOfDifference(depthBuffer[index], depth), depthBuffer, pixels);
               depth += depthStep;
               colourPos += colourStep;
            } while (--length > 0);

            return;
         }

         int inverse = 256 - position;

         do {
            index++;
            int colour = this.colourMap[((int) colourPos) & 65535];
            int pixel = pixels[index];
            int goodMatch = this.state.goodMatch * -1;
            int mask = signOfDifference(depthBuffer[index], depth) & goodMatch;
            pixels[index] = (pixel & ~mask) + (mask & ((pixel & 0xFF00) * position >> 8 & 0xFF00)
                  + ((pixel & 0xFF00FF) * position >> 8 & 0xFF00FF)
                  + (((colour & 0xFF00) * inverse >> 8 & 0xFF00) + ((colour & 0xFF00FF) * inverse >> 8 & 0xFF00FF)));
            depth += depthStep;
            colourPos += colourStep;
         } while (--length > 0);

      }
   }
}
