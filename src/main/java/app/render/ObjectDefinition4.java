/*
 * Loads object definitions by id from group 12 of configArchive, decodes their opcode stream,
 * fills in defaults, and keeps them in a 64-entry LRU cache. Each definition animates in one of
 * two ways. If varpIndex is non-negative, it uses a sequence built from animArchive and
 * skinArchive and cached in sequenceCache. Otherwise, it uses modelIds entries, each of which
 * packs a loader id for Game.getLoader in the high 16 bits and a frame in the low 16 bits.
 * renderModel blends two definitions' frames onto a copied Model, using thresholds or tileFlags as
 * masks, while renderSingle applies one definition, including tweened frames encoded in negative
 * values. The archives must be assigned before any lookup.
 */
package app.render;

import java.util.ArrayList;
import java.util.HashMap;

import app.map.region.SceneDefaults;
import util.IntSet;

public final class ObjectDefinition4 extends LinkedNode2 {
   public static final LruCache definitionCache = new LruCache(64);
   public static final LruCache modelCache = new LruCache(100);
   public static Archive configArchive;
   /**
    * Keyed by sequence id and shared by every sequence lookup in this class. Only non-null results
    * are stored, so a sequence that fails to build is tried again on the next call.
    */
   public static final LruCache sequenceCache = new LruCache(100);
   public static Archive modelArchive;
   public static Archive animArchive;
   public static Archive skinArchive;
   /** Frame sets of the sequences, looked up by Game.getLoader; null until the archives are set. */
   public static FrameSource frameSource;
   public int id;
   /**
    * Entries are assembled in decode as the low short plus the high short shifted left by 16. For
    * example, high 3 and low 5 give 196613, which means loader 3 and frame 5.
    */
   public int[] modelIds;
   public int[] modelTypes;
   public int[] recolors;
   public int contouring = 5;
   public int offsetX = 0;
   public int offsetY = 0;
   public boolean shadowed = false;
   public boolean hasOverlay = false;
   public int varpIndex = -1;
   public int scale = -1;
   public int ambient = 0;
   public int animPriority = -1;
   /**
    * Passed as the mask to animateSelected when two definitions are blended.
    */
   public int[] thresholds;
   public boolean[] tileFlags;
   public int rotation = -1;
   public int brightness = 99;
   public int ambientX = -1;
   public int ambientY = -1;
   /**
    * Set only once, to the id of the first getDefinition call; renderSingle checks it against
    * specialIds.
    */
   public int cachedId = -1;
   public int shadowScale = 2;
   public int modelTypeTotal;
   /** 1 when moving stops this sequence; set by opcode 18 (layout inferred from the callers). */
   public int movementMode;
   /**
    * Maps a key to an ArrayList of SoundSettings, filled by opcode 14.
    */
   public HashMap multiLocs;
   public static final IntSet specialIds = IntSet.of(2, 472, 1729);

   /**
    * The cache lock covers both the lookup and the load, so concurrent callers get a single shared
    * instance per id.
    */
   public static ObjectDefinition4 getDefinition(int id) {
      LruCache cache = definitionCache;
      synchronized(cache) {
         ObjectDefinition4 definition = (ObjectDefinition4)cache.get((long)id);
         if (definition == null) {
            // A missing file still yields a definition with default fields, and that definition is
            // cached so the id is not read again.
            byte[] data = configArchive.readFile(12, id);
            definition = new ObjectDefinition4();
            definition.id = id;
            if (data != null) {
               definition.decode(new PacketBuffer(data));
            }

            // Must follow decode, because the defaults it fills in depend on the decoded
            // thresholds and tileFlags.
            definition.postDecode();
            cache.put(definition, (long)id);
         }

         if (definition.cachedId == -1) {
            definition.cachedId = id;
         }

         return definition;
      }
   }

   public final void decode(PacketBuffer buffer) {
      while (true) {
         // Each opcode is followed by its own payload, and opcode 0 ends the stream.
         int opcode = buffer.readUnsignedByte();
         if (opcode == 0) {
            return;
         }

         if (opcode == 1) {
            // Three passes in a fixed order: count types, then count low halves, then count high
            // halves.
            int count = buffer.readUnsignedShort();
            this.modelTypes = new int[count];

            int i;
            for (i = 0; i < count; i++) {
               this.modelTypes[i] = buffer.readUnsignedShort();
            }

            this.modelIds = new int[count];

            for (i = 0; i < count; i++) {
               this.modelIds[i] = buffer.readUnsignedShort();
            }

            for (i = 0; i < count; i++) {
               this.modelIds[i] += buffer.readUnsignedShort() << 16;
            }
         } else if (opcode == 2) {
            this.scale = buffer.readUnsignedShort();
         } else if (opcode == 3) {
            int count = buffer.readUnsignedByte();
            // Sized count + 1 so that the last slot can hold 9999999, which is above any byte
            // value read before it.
            this.thresholds = new int[count + 1];

            for (int i = 0; i < count; i++) {
               this.thresholds[i] = buffer.readUnsignedByte();
            }

            this.thresholds[count] = 9999999;
         } else if (opcode == 4) {
            this.shadowed = true;
         } else if (opcode == 5) {
            this.contouring = buffer.readUnsignedByte();
         } else if (opcode == 6) {
            this.animPriority = buffer.readUnsignedShort();
         } else if (opcode == 7) {
            this.rotation = buffer.readUnsignedShort();
         } else if (opcode == 8) {
            this.brightness = buffer.readUnsignedByte();
         } else if (opcode == 9) {
            this.ambientX = buffer.readUnsignedByte();
         } else if (opcode == 10) {
            this.ambientY = buffer.readUnsignedByte();
         } else if (opcode == 11) {
            this.shadowScale = buffer.readUnsignedByte();
         } else if (opcode == 12) {
            int count = buffer.readUnsignedByte();
            this.recolors = new int[count];

            int i;
            for (i = 0; i < count; i++) {
               this.recolors[i] = buffer.readUnsignedShort();
            }

            for (i = 0; i < count; i++) {
               this.recolors[i] += buffer.readUnsignedShort() << 16;
            }
         } else if (opcode == 13) {
            // Read as a signed int, so a negative value keeps the definition on the modelIds path.
            this.varpIndex = buffer.readInt();
         } else if (opcode == 14) {
            int count = buffer.readUnsignedShort();
            // A repeated opcode 14 adds to the existing map instead of replacing it.
            if (this.multiLocs == null) {
               this.multiLocs = new HashMap();
            }

            for (int i = 0; i < count; i++) {
               int key = buffer.readUnsignedShort();
               int startTick = buffer.readUnsignedShort();
               int endTick = buffer.readUnsignedByte();
               int delayTicks = buffer.readUnsignedByte();
               int gainLevel = buffer.readUnsignedByte();
               int pitchShift = buffer.readUnsignedByte();
               SoundSettings settings;
               // Entries with startTick or delayTicks below 1 are dropped. gainLevel and
               // pitchShift come from unsigned bytes, so they always pass their checks.
               if (startTick >= 1 && delayTicks >= 1 && gainLevel >= 0 && pitchShift >= 0) {
                  settings = new SoundSettings();
                  settings.startTick = startTick;
                  settings.endTick = endTick;
                  settings.delayTicks = delayTicks;
                  settings.gainLevel = gainLevel;
                  settings.pitchShift = pitchShift;
               } else {
                  settings = null;
               }

               if (settings != null) {
                  if (!this.multiLocs.containsKey(key)) {
                     this.multiLocs.put(key, new ArrayList());
                  }

                  ((ArrayList)this.multiLocs.get(key)).add(settings);
               }
            }
         } else if (opcode == 15) {
            this.offsetX = buffer.readUnsignedShort();
            this.offsetY = buffer.readUnsignedShort();
         } else if (opcode == 16) {
            // This is a signed byte, so the value ranges from -128 to 127.
            this.ambient = buffer.readByte();
         } else if (opcode == 17) {
            this.tileFlags = new boolean[256];

            for (int i = 0; i < this.tileFlags.length; i++) {
               this.tileFlags[i] = false;
            }

            int count = buffer.readUnsignedByte();

            for (int i = 0; i < count; i++) {
               // Every index comes from an unsigned byte, so it always falls within the 256 slots.
               this.tileFlags[buffer.readUnsignedByte()] = true;
            }
         } else if (opcode == 18) {
            this.movementMode = buffer.readUnsignedByte();
         } else if (opcode == 19) {
            this.hasOverlay = true;
         }
      }
   }

   /**
    * Returns 2 when the sequence cannot be built, 1 when it is built but not loaded, and 0 when it
    * is loaded.
    */
   public static int getVisibility(int sequenceId) {
      long key = (long)sequenceId;
      CurveFont sequence = (CurveFont)sequenceCache.get(key);
      if (sequence == null) {
         sequence = CurveFont.create(animArchive, skinArchive, sequenceId);
         if (sequence != null) {
            sequenceCache.put(sequence, key);
         }
      }

      if (sequence == null) {
         return 2;
      } else {
         return !sequence.isLoaded() ? 1 : 0;
      }
   }

   /**
    * Returns null when the sequence path is off, when the sequence cannot be built, or when it is
    * still loading.
    */
   public final CurveFont getActiveSequence() {
      if (this.isVarpEnabled()) {
         int sequenceId = this.varpIndex;
         long key = (long)sequenceId;
         CurveFont sequence = (CurveFont)sequenceCache.get(key);
         if (sequence == null) {
            sequence = CurveFont.create(animArchive, skinArchive, sequenceId);
            if (sequence != null) {
               sequenceCache.put(sequence, key);
            }
         }

         if (sequence != null && sequence.isLoaded()) {
            return sequence;
         }
      }

      return null;
   }

   public final Model renderModel(Model base, int frame, ObjectDefinition4 other, int otherFrame) {
      if (frame < 0) {
         // Clears the sign bit and keeps the low 16 bits; for example, Integer.MIN_VALUE | 7
         // becomes 7. For otherFrame, the value -1 is left unchanged and means that there is no
         // second frame.
         frame = (frame ^ Integer.MIN_VALUE) & '\uffff';
      }

      if (otherFrame < 0 && otherFrame != -1) {
         otherFrame = (otherFrame ^ Integer.MIN_VALUE) & '\uffff';
      }

      int requestedFrame = frame;
      Model model = base.copyToSecond(false);
      boolean deferPrimary = false;
      boolean varp = this.isVarpEnabled();
      SkeletonData skeleton = null;
      TileSetLoader primaryLoader;
      if (varp) {
         CurveFont sequence = this.getActiveSequence();
         if (sequence == null) {
            return model;
         }

         // When both definitions use sequences and there are no tile flags, only this definition's
         // frame is applied.
         if (other.isVarpEnabled() && this.tileFlags == null) {
            model.applyAnimFrame(sequence, frame);
            return model;
         }

         skeleton = sequence.data;
         model.animateFrame(skeleton, sequence, frame, this.tileFlags, false, !other.isVarpEnabled());
         primaryLoader = null;
         deferPrimary = false;
      } else {
         int packed = this.modelIds[frame];
         TileSetLoader loader = Game.getLoader(packed >> 16);
         frame = packed & '\uffff';
         if (loader == null) {
            // Without a primary loader, only the other definition is rendered.
            return other.renderSingle(base, otherFrame);
         }

         // With no thresholds or no second frame, only this definition's frame is applied.
         if (!other.isVarpEnabled() && (this.thresholds == null || otherFrame == -1)) {
            model.animate(loader, frame);
            return model;
         }

         if (this.thresholds == null || otherFrame == -1) {
            model.animate(loader, frame);
            return model;
         }

         boolean otherVarp = other.isVarpEnabled();
         // If the other definition uses a sequence, this definition's masked frame is deferred
         // until after the other's frame has been applied. Otherwise it is applied first.
         if (!otherVarp) {
            model.animateSelected(loader, frame, this.thresholds, false);
         }

         primaryLoader = loader;
         deferPrimary = otherVarp;
      }

      if (other.isVarpEnabled()) {
         CurveFont otherSequence = other.getActiveSequence();
         if (otherSequence == null) {
            return model;
         }

         // When this definition took the modelIds path, the other sequence's skeleton is used.
         if (skeleton == null) {
            skeleton = otherSequence.data;
         }

         model.animateFrame(skeleton, otherSequence, otherFrame, this.tileFlags, true, true);
      } else {
         int otherPacked = other.modelIds[otherFrame];
         TileSetLoader otherLoader = Game.getLoader(otherPacked >> 16);
         otherFrame = otherPacked & '\uffff';
         if (otherLoader == null) {
            // Uses requestedFrame, because frame was overwritten with the unpacked loader frame
            // above.
            return this.renderSingle(base, requestedFrame);
         }

         model.animateSelected(otherLoader, otherFrame, this.thresholds, true);
      }

      if (deferPrimary && primaryLoader != null) {
         model.animateSelected(primaryLoader, frame, this.thresholds, false);
      }

      // Runs once, after every layer has been applied to the copy.
      model.invalidate();
      return model;
   }

   public final boolean isVisible(int frame) {
      // Any positive animPriority or rotation counts as visible without touching a loader.
      // Otherwise the result comes from the loader flag or the sequence's dirty flag, and it is
      // false while neither is available.
      if (this.animPriority <= 0 && this.rotation <= 0) {
         if (!this.isVarpEnabled()) {
            int packed = this.modelIds[frame];
            TileSetLoader loader = Game.getLoader(packed >> 16);
            frame = packed & '\uffff';
            if (loader != null) {
               return loader.isFlagged(frame);
            }
         } else {
            int sequenceId = this.varpIndex;
            long key = (long)sequenceId;
            CurveFont sequence = (CurveFont)sequenceCache.get(key);
            if (sequence == null) {
               sequence = CurveFont.create(animArchive, skinArchive, sequenceId);
               if (sequence != null) {
                  sequenceCache.put(sequence, key);
               }
            }

            if (sequence != null && sequence.isLoaded()) {
               return sequence.dirty;
            }
         }

         return false;
      }

      return true;
   }

   public final Model renderSingle(Model base, int frame) {
      // Non-negative frames, and every frame on the sequence path, take the direct route. A
      // negative frame on the modelIds path is treated as a tweened pair.
      if (frame >= 0 || this.isVarpEnabled()) {
         if (frame < 0) {
            frame = (frame ^ Integer.MIN_VALUE) & '\uffff';
         }

         if (!this.isVarpEnabled()) {
            int packed = this.modelIds[frame];
            TileSetLoader loader = Game.getLoader(packed >> 16);
            packed &= '\uffff';
            if (loader == null) {
               // With nothing to animate, the base copy is returned unchanged.
               return base.copyToSecond(true);
            } else {
               Model model = base.copyToSecond(!loader.isFlagged(packed));
               model.animate(loader, packed);
               return model;
            }
         } else {
            int sequenceId = this.varpIndex;
            long key = (long)sequenceId;
            CurveFont sequence = (CurveFont)sequenceCache.get(key);
            if (sequence == null) {
               sequence = CurveFont.create(animArchive, skinArchive, sequenceId);
               if (sequence != null) {
                  sequenceCache.put(sequence, key);
               }
            }

            // A sequence that is still loading is treated the same as a missing one.
            if (sequence != null && !sequence.isLoaded()) {
               sequence = null;
            }

            if (sequence == null) {
               return base.copyToSecond(true);
            } else {
               Model model = base.copyToSecond(!sequence.dirty);
               model.applyAnimFrame(sequence, frame);
               return model;
            }
         }
      } else {
         // negative frames pack a current frame, a tween step and a wrap flag
         int packedFrame = frame ^ Integer.MIN_VALUE;
         // For example, MIN_VALUE | 0x40050003 unpacks to tween 5, wrapFlag true and current frame
         // 3.
         int tween = (packedFrame >> 16) & 16383;
         boolean wrapFlag = (packedFrame & 1073741824) != 0;
         int current = packedFrame & '\uffff';
         int next = current + 1;
         // Past the last frame, special ids get no next frame, and a positive scale steps back by
         // that amount (with 8 frames and scale 3, next goes from 8 to 5). Otherwise wrapFlag
         // restarts at 0, or else next stays out of range and has no loader.
         if (next >= this.modelIds.length) {
            if (specialIds.contains(this.cachedId)) {
               next = -1;
            } else if (this.scale > 0) {
               next = next - this.scale;
            } else if (wrapFlag) {
               next = 0;
            }
         }

         int currentPacked = this.modelIds[current];
         TileSetLoader currentLoader = Game.getLoader(currentPacked >> 16);
         int currentFrame = currentPacked & '\uffff';
         TileSetLoader nextLoader;
         int nextFrame;
         if (next >= 0 && next < this.modelIds.length) {
            int nextPacked = this.modelIds[next];
            nextLoader = Game.getLoader(nextPacked >> 16);
            nextFrame = nextPacked & '\uffff';
         } else {
            nextLoader = null;
            nextFrame = -1;
         }

         if (currentLoader == null) {
            return base.copyToSecond(true);
         } else {
            Model model = base.copyToSecond(!currentLoader.layers[currentFrame].ready);
            // Indexes modelTypes with current, relying on opcode 1 filling modelTypes and modelIds
            // to the same length.
            model.animateWith(SceneDefaults.DEFAULTS, currentLoader, currentFrame, nextLoader, nextFrame, tween, this.modelTypes[current]);
            return model;
         }
      }
   }

   public final boolean hasVisibleModels() {
      // The sequence path counts only when it is fully loaded (visibility 0). On the modelIds
      // path, only the first entry's loader is checked.
      if (this.isVarpEnabled()) {
         int visibility = this.isVarpEnabled() ? getVisibility(this.varpIndex) : 2;
         return visibility == 0;
      } else if (this.modelIds == null) {
         return false;
      } else if (this.modelIds.length <= 0) {
         return false;
      } else {
         TileSetLoader loader = Game.getLoader(this.modelIds[0] >> 16);
         return loader != null;
      }
   }

   public final boolean isVarpEnabled() {
      return this.varpIndex >= 0;
   }

   public final void postDecode() {
      // An unset ambientX or ambientY (-1) becomes 2 when either mask exists and 0 otherwise.
      if (this.ambientX == -1) {
         if (this.thresholds == null && this.tileFlags == null) {
            this.ambientX = 0;
         } else {
            this.ambientX = 2;
         }
      }

      if (this.ambientY == -1) {
         if (this.thresholds == null && this.tileFlags == null) {
            this.ambientY = 0;
         } else {
            this.ambientY = 2;
         }
      }

      if (this.modelTypes != null) {
         // Only computed when opcode 1 supplied modelTypes; otherwise the field keeps its default.
         this.modelTypeTotal = 0;

         for (int i = 0; i < this.modelTypes.length; i++) {
            this.modelTypeTotal += this.modelTypes[i];
         }
      }
   }
}
