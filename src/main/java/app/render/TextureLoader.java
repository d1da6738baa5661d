/*
 * Reads per-texture metadata from group 0 of one archive. On demand, getPixels decodes each
 * texture's indexed sprite from a second archive, gamma-corrects its palette, and resamples it
 * into a 128×128 int pixel array. The TrackInfo fields are reused here: startTick holds the file
 * id, endTick holds the value returned by getAverageColor, and instrumentIds holds the decoded
 * pixels. Decoded textures sit in an intrusive list, and a budget of 128 limits how many are
 * decoded before older ones are evicted. reset drops all decoded pixels while keeping the
 * metadata.
 */
package app.render;

public final class TextureLoader {
   public IntrusiveList cache = new IntrusiveList();
   public final Archive index;
   public final TrackInfo[] textures;
   public final int size;
   public double brightness;
   public int initialBudget;
   public int budget;

   public TextureLoader(Archive metadata, Archive index, double brightness) {
      this.index = index;
      this.initialBudget = 20;
      this.budget = 20;
      this.brightness = brightness;
      this.size = 128;
      // The array is sized by the file count, and each metadata entry is stored at its own file
      // id, so ids without a file stay null.
      int[] fileIds = metadata.getFileIds(0);
      if (fileIds != null) {
         int count = fileIds.length;
         this.textures = new TrackInfo[metadata.getFileCount(0)];

         for (int i = 0; i < count; i++) {
            PacketBuffer buffer = new PacketBuffer(metadata.readFile(0, fileIds[i]));
            TrackInfo texture = new TrackInfo();
            texture.looping = false;
            texture.startTick = buffer.readUnsignedShort();
            texture.endTick = buffer.readUnsignedShort();
            texture.enabled = buffer.readUnsignedByte() == 1;
            texture.mode = buffer.readUnsignedByte();
            texture.rate = buffer.readUnsignedByte();
            texture.instrumentIds = null;
            this.textures[fileIds[i]] = texture;
         }
      } else {
         this.textures = new TrackInfo[0];
      }

      // These assignments override the values of 20 set at the start of the constructor.
      this.initialBudget = 128;
      this.budget = 128;
   }

   public final int getAverageColor(int textureId) {
      TrackInfo texture = this.textures[textureId];
      // Unknown or empty ids yield 0.
      return texture != null ? texture.endTick : 0;
   }

   public final int getPaletteCoverage() {
      // Having no textures counts as full coverage. Texture files are looked up either by file id
      // within a single group, or as the only file in a group named by the id.
      if (this.textures.length == 0) {
         return 100;
      } else {
         int total = 0;
         int loaded = 0;

         for (int i = 0; i < this.textures.length; i++) {
            TrackInfo texture = this.textures[i];
            if (texture != null && texture.startTick != -1) {
               total++;
               int fileId = texture.startTick;
               boolean present;
               if (this.index.entries.length == 1) {
                  present = this.index.hasEntry(0, fileId);
               } else {
                  if (this.index.entries[fileId].length != 1) {
                     throw new RuntimeException();
                  }

                  present = this.index.hasEntry(fileId, 0);
               }

               if (present) {
                  loaded++;
               }
            }
         }

         if (total == 0) {
            return 0;
         } else {
            // Integer percentage; for example, 3 present files out of 7 give 42.
            return loaded * 100 / total;
         }
      }
   }

   public final int[] getPixels(int textureId) {
      TrackInfo texture = this.textures[textureId];
      if (texture != null) {
         // An already decoded texture is re-added to the list and returned without decoding it
         // again.
         if (texture.instrumentIds != null) {
            this.cache.addLast(texture);
            texture.looping = true;
            return texture.instrumentIds;
         } else {
            double brightness = this.brightness;
            int fileId = texture.startTick;
            byte[] file;
            if (this.index.entries.length == 1) {
               file = this.index.getFile(0, fileId);
            } else {
               if (this.index.entries[fileId].length != 1) {
                  throw new RuntimeException();
               }

               file = this.index.getFile(fileId, 0);
            }

            if (file != null) {
               int pixelCount = this.size * this.size;
               texture.instrumentIds = new int[pixelCount];
               IndexedSprite2 sprite = null;
               byte[] spriteData = this.index.getFileData(fileId);
               if (spriteData != null) {
                  Game.loadFrame(spriteData);
                  sprite = new IndexedSprite2();
                  sprite.originalWidth = Game.originalWidth;
                  sprite.originalHeight = Game.originalHeight;
                  sprite.offsetX = Game.offsetXs[0];
                  sprite.offsetY = Game.offsetYs[0];
                  sprite.width3 = Game.widths[0];
                  sprite.height3 = Game.heights[0];
                  sprite.palette = Game.palette;
                  sprite.pixels3 = Game.pixels[0];
                  Game.release();
               }

               // expand a trimmed sprite to its full canvas
               if (sprite.originalWidth != sprite.width3 || sprite.originalHeight != sprite.height3) {
                  byte[] expanded = new byte[sprite.originalHeight * sprite.originalWidth];
                  int source = 0;

                  for (int y = 0; y < sprite.height3; y++) {
                     for (int x = 0; x < sprite.width3; x++) {
                        expanded[(sprite.offsetY + y) * sprite.originalWidth + sprite.offsetX + x] = sprite.pixels3[source++];
                     }
                  }

                  sprite.pixels3 = expanded;
                  sprite.width3 = sprite.originalWidth;
                  sprite.height3 = sprite.originalHeight;
                  sprite.offsetX = 0;
                  sprite.offsetY = 0;
               }

               int[] palette = sprite.palette;

               for (int i = 0; i < palette.length; i++) {
                  // Changes the sprite's palette array in place before any pixels are mapped
                  // through it.
                  palette[i] = Rasterizer.gammaCorrect(palette[i], brightness);
               }

               byte[] pixels = sprite.pixels3;
               int width = sprite.width3;
               int target;
               if (width == this.size) {
                  for (target = 0; target < pixelCount; target++) {
                     // The & 255 turns each signed byte into an unsigned palette index.
                     texture.instrumentIds[target] = palette[pixels[target] & 255];
                  }
               } else if (width == 64 && this.size == 128) {
                  target = 0;

                  for (int row = 0; row < this.size; row++) {
                     for (int column = 0; column < this.size; column++) {
                        // Doubles a 64-wide source. Target row 5, column 9 reads source row 2,
                        // column 4, which is index 2×64 + 4 = 132.
                        texture.instrumentIds[target++] = palette[pixels[(row >> 1 << 6) + (column >> 1)] & 255];
                     }
                  }
               } else {
                  if (width != 128 || this.size != 64) {
                     throw new RuntimeException();
                  }

                  target = 0;

                  for (int row = 0; row < this.size; row++) {
                     for (int column = 0; column < this.size; column++) {
                        // Halves a 128-wide source. Target row 3, column 1 reads source row 6,
                        // column 2, which is index 768 + 2 = 770.
                        texture.instrumentIds[target++] = palette[pixels[(row << 8) + (column << 1)] & 255];
                     }
                  }
               }

               // evict the least recently used texture once the budget is spent
               if (this.budget == 0) {
                  // With no budget left, the texture at sentinel.prev is unlinked and its pixels
                  // are released before the new texture is added.
                  LinkNode sentinel = this.cache.sentinel;
                  LinkNode last = sentinel.prev;
                  LinkNode evicted;
                  if (sentinel == last) {
                     evicted = null;
                  } else {
                     evicted = last;
                     last.unlink();
                  }

                  ((TrackInfo)evicted).instrumentIds = null;
               } else {
                  this.budget--;
               }

               this.cache.addLast(texture);
               texture.looping = true;
               return texture.instrumentIds;
            }
         }
      }

      return null;
   }

   public final void reset() {
      for (int i = 0; i < this.textures.length; i++) {
         TrackInfo texture = this.textures[i];
         if (texture != null) {
            texture.instrumentIds = null;
         }
      }

      // A fresh list and a restored budget leave every texture to be decoded again on its next
      // request.
      this.cache = new IntrusiveList();
      this.budget = this.initialBudget;
   }
}
