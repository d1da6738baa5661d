/*
 * Decodes a set of Vorbis audio packets into one array of 16-bit samples and wraps it in a
 * SoundSource. decode walks the packets in order. For each one it picks a mode and block size,
 * decodes a floor and residues into currentOutput, runs an inverse transform and windowing, and
 * overlaps the result with the stored tail of the previous block. The tables, codebooks, floors,
 * residues, mappings and packets are read here but never built, so they must be filled before
 * decode runs.
 */
package app.render;

import codec.Codebook;

public final class VorbisDecoder {
   public boolean[] blockFlags;
   public int[] bitReverseShort;
   public int[] bitReverseLong;
   public byte[][] packets;
   public int sampleRate;
   public int sampleCount;
   public int channels;
   public int loopStartSample;
   public boolean loop;
   public float[] twiddleLong;
   public int previousBlockSize;
   /**
    * Count of samples from the previous block's upper half that join the next overlap, set to
    * rightEnd minus halfBlock.
    */
   public int previousOverlap;
   /**
    * Holds the previous packet's silent flag; when it is true, that block's tail is left out of
    * the next overlap.
    */
   public boolean previousHasRight;
   public float[] rotationShort;
   /**
    * Short block size, which also sets the slope width at long-block edges that meet short blocks.
    */
   public int windowSize;
   public int longBlockSize;
   public float[] twiddleShort;
   public float[] windowShort;
   public float[] rotationLong;
   public float[] windowLong;
   public float[] previousOutput;
   public float[] currentOutput;
   public int[] modeMapping;
   public ConstraintHelper[] residueDecoders;
   public VorbisFloor[] floorDecoders;
   public Codebook[] codebooks;
   public CacheIndex[] mappings;

   public final SoundSource decode() {
      // A previous size of 0 marks the first packet, which only primes previousOutput and emits no
      // samples.
      this.previousBlockSize = 0;
      this.previousOutput = new float[this.longBlockSize];
      short[] samples = new short[this.sampleCount];
      int outputPosition = 0;

      for(int packetIndex = 0; packetIndex < this.packets.length; ++packetIndex) {
         BitReader reader = new BitReader();
         reader.data = this.packets[packetIndex];
         reader.bytePos = 0;
         reader.bitPos = 0;
         this.currentOutput = new float[this.longBlockSize];
         // The first bit of each packet is read and discarded before the mode number.
         reader.readBit();
         int mode = reader.readBits(MathUtil.floorLog2(this.modeMapping.length - 1));
         boolean longBlock = this.blockFlags[mode];
         int blockSize = longBlock ? this.longBlockSize : this.windowSize;
         boolean previousWindowFlag = false;
         boolean nextWindowFlag = false;
         if(longBlock) {
            // Only long blocks carry the two neighbour flags; short blocks always use full
            // half-block slopes.
            previousWindowFlag = reader.readBit() != 0;
            nextWindowFlag = reader.readBit() != 0;
         }

         int halfBlock = blockSize >> 1;
         int leftStart;
         int leftEnd;
         int leftSize;
         // After a short block, the left slope narrows to windowSize/2 around blockSize/4.
         // Example: long 2048 and short 256 give center 512, a slope from 448 to 576 and size 128.
         // Otherwise the slope spans 0 to halfBlock.
         if(longBlock && !previousWindowFlag) {
            int center = blockSize >> 2;
            int shortQuarter = this.windowSize >> 2;
            leftStart = center - shortQuarter;
            leftEnd = shortQuarter + center;
            leftSize = this.windowSize >> 1;
         } else {
            leftStart = 0;
            leftSize = halfBlock;
            leftEnd = halfBlock;
         }

         int rightStart;
         int rightEnd;
         int rightSize;
         // Mirrors the left case around three quarters: with 2048 and 256 the slope runs from 1472
         // to 1600, otherwise from halfBlock to blockSize.
         if(longBlock && !nextWindowFlag) {
            int center = blockSize - (blockSize >> 2);
            int shortQuarter = this.windowSize >> 2;
            rightStart = center - shortQuarter;
            rightEnd = shortQuarter + center;
            rightSize = this.windowSize >> 1;
         } else {
            rightSize = halfBlock;
            rightStart = halfBlock;
            rightEnd = blockSize;
         }

         CacheIndex mapping = this.mappings[this.modeMapping[mode]];
         // mapping.size indexes the mapping's primary int table to choose the floor decoder.
         int submap = mapping.size;
         int[] floorIndices = (int[])mapping.primary;
         int floorIndex = floorIndices[submap];
         io.sentry.F1_2 floor = this.floorDecoders[floorIndex].decode(reader, this.codebooks);
         boolean hasAudio = floor.a;
         boolean silent = !hasAudio;

         // Each residue listed in the mapping's secondary table decodes into currentOutput and is
         // told whether the block is silent.
         for(int i = 0; i < mapping.entryCount; ++i) {
            this.residueDecoders[((int[])mapping.secondary)[i]].decodeVector(this.currentOutput, halfBlock, silent, reader, this.codebooks);
         }

         if(hasAudio) {
            floorIndex = floorIndices[mapping.size];
            floor.s(this.currentOutput, halfBlock);
         }

         if(!hasAudio) {
            // A silent block only has its upper half cleared and skips the transform and
            // windowing.
            for(int i = halfBlock; i < blockSize; ++i) {
               this.currentOutput[i] = 0.0F;
            }
         } else {
            // Inverse MDCT of the current block
            int quarter = blockSize >> 2;
            int eighth = blockSize >> 3;
            float[] output = this.currentOutput;

            // The decoded half is halved and then mirrored, negated, into the upper half, giving
            // the full-length buffer that the butterflies work on.
            for(int i = 0; i < halfBlock; ++i) {
               output[i] *= 0.5F;
            }

            for(int i = halfBlock; i < blockSize; ++i) {
               output[i] = -output[blockSize - i - 1];
            }

            float[] rotation = longBlock ? this.rotationLong : this.rotationShort;
            float[] twiddle = longBlock ? this.twiddleLong : this.twiddleShort;
            float[] window = longBlock ? this.windowLong : this.windowShort;
            int[] bitReverse = longBlock ? this.bitReverseLong : this.bitReverseShort;

            for(int i = 0; i < quarter; ++i) {
               int i4 = i * 4;
               int mirror = blockSize - i4;
               int upper = mirror - 1;
               float diffA = output[i4] - output[upper];
               int lower = mirror - 3;
               float diffB = output[i4 + 2] - output[lower];
               int i2 = i * 2;
               float cos = rotation[i2];
               float sin = rotation[i2 + 1];
               output[upper] = diffA * cos - diffB * sin;
               output[lower] = diffB * cos + diffA * sin;
            }

            for(int i = 0; i < eighth; ++i) {
               int i4 = i * 4;
               int base = i4 + halfBlock;
               int high3 = base + 3;
               float x0 = output[high3];
               int high1 = base + 1;
               float x1 = output[high1];
               int low3 = i4 + 3;
               float x2 = output[low3];
               int low1 = i4 + 1;
               float x3 = output[low1];
               output[high3] = x0 + x2;
               output[high1] = x1 + x3;
               float cos = rotation[halfBlock - 4 - i4];
               float sin = rotation[halfBlock - 3 - i4];
               float diffA = x0 - x2;
               float diffB = x1 - x3;
               output[low3] = diffA * cos - diffB * sin;
               output[low1] = diffB * cos + diffA * sin;
            }

            int last = blockSize - 1;
            int log = MathUtil.floorLog2(last);

            // Each stage doubles the group count and halves the span. Example, blockSize 256 at
            // stage 0: step 8, span 64, two groups with tops 256 and 128 and bottoms 192 and 64,
            // and sixteen iterations each.
            for(int stage = 0; stage < log - 3; ++stage) {
               int step = 8 << stage;
               int span = blockSize >> stage + 2;

               for(int group = 0; group < 2 << stage; ++group) {
                  int top = blockSize - span * 2 * group;
                  int bottom = blockSize - (group * 2 + 1) * span;

                  for(int i = 0; i < blockSize >> stage + 4; ++i) {
                     int i4 = i * 4;
                     int topHigh = top - 1 - i4;
                     float x0 = output[topHigh];
                     int topLow = top - 3 - i4;
                     float x1 = output[topLow];
                     int bottomHigh = bottom - 1 - i4;
                     float x2 = output[bottomHigh];
                     int bottomLow = bottom - 3 - i4;
                     float x3 = output[bottomLow];
                     output[topHigh] = x0 + x2;
                     output[topLow] = x1 + x3;
                     int tableIndex = step * i;
                     float cos = rotation[tableIndex];
                     float sin = rotation[tableIndex + 1];
                     float diffA = x0 - x2;
                     float diffB = x1 - x3;
                     output[bottomHigh] = diffA * cos - diffB * sin;
                     output[bottomLow] = diffB * cos + diffA * sin;
                  }
               }
            }

            // Swaps odd slots of eight-value blocks into bit-reversed order. The i < reversed test
            // moves each pair once, since a second swap would undo the first.
            for(int i = 1; i < eighth - 1; ++i) {
               int reversed = bitReverse[i];
               if(i < reversed) {
                  int from = i * 8;
                  int to = reversed * 8;
                  float temp = output[from + 1];
                  output[from + 1] = output[to + 1];
                  output[to + 1] = temp;
                  temp = output[from + 3];
                  output[from + 3] = output[to + 3];
                  output[to + 3] = temp;
                  temp = output[from + 5];
                  output[from + 5] = output[to + 5];
                  output[to + 5] = temp;
                  temp = output[from + 7];
                  output[from + 7] = output[to + 7];
                  output[to + 7] = temp;
               }
            }

            // Compacts the odd slots into the lower half before the final reorder.
            for(int i = 0; i < halfBlock; ++i) {
               output[i] = output[i * 2 + 1];
            }

            for(int i = 0; i < eighth; ++i) {
               int i2 = i * 2;
               int i4 = i * 4;
               output[last - i2] = output[i4];
               output[blockSize - 2 - i2] = output[i4 + 1];
               int threeQuarter = blockSize - quarter;
               output[threeQuarter - 1 - i2] = output[i4 + 2];
               output[threeQuarter - 2 - i2] = output[i4 + 3];
            }

            // Combines mirrored pairs from the upper half, using window table pairs as rotation
            // factors and halving each result.
            for(int i = 0; i < eighth; ++i) {
               int i2 = i * 2;
               float cos = window[i2];
               float sin = window[i2 + 1];
               int lowIndex = i2 + halfBlock;
               float x0 = output[lowIndex];
               int lowNext = lowIndex + 1;
               float x1 = output[lowNext];
               int highIndex = blockSize - 2 - i2;
               float x2 = output[highIndex];
               int highNext = last - i2;
               float x3 = output[highNext];
               float diff = x0 - x2;
               float sum = x1 + x3;
               float rotatedA = sum * cos + diff * sin;
               float total = x0 + x2;
               output[lowIndex] = (total + rotatedA) * 0.5F;
               output[highIndex] = (total - rotatedA) * 0.5F;
               float rotatedB = sum * sin - diff * cos;
               output[lowNext] = (x1 - x3 + rotatedB) * 0.5F;
               output[highNext] = (-x1 + x3 + rotatedB) * 0.5F;
            }

            // Applies the twiddle pairs, writing results from both ends of the lower half at once.
            for(int i = 0; i < quarter; ++i) {
               int i2 = i * 2;
               int even = i2 + halfBlock;
               float product = twiddle[i2] * output[even];
               int i2Next = i2 + 1;
               int odd = i2Next + halfBlock;
               output[i] = twiddle[i2Next] * output[odd] + product;
               output[halfBlock - 1 - i] = output[even] * twiddle[i2Next] - twiddle[i2] * output[odd];
            }

            // These four quarter loops rearrange the result across the block with sign flips.
            // Their order matters because each one reads entries that an earlier loop has just
            // written.
            for(int i = 0; i < quarter; ++i) {
               output[blockSize - quarter + i] = -output[i];
            }

            for(int i = 0; i < quarter; ++i) {
               output[i] = output[quarter + i];
            }

            for(int i = 0; i < quarter; ++i) {
               output[quarter + i] = -output[quarter - i - 1];
            }

            for(int i = 0; i < quarter; ++i) {
               output[halfBlock + i] = output[blockSize - i - 1];
            }

            // Apply the rising and falling window slopes
            for(int i = leftStart; i < leftEnd; ++i) {
               // The factor is sin(pi/2 * s * s), where s is the sine of the position scaled to
               // 0..pi/2. Example with leftSize 128: the first sample gets about 0.00006 and the
               // last about 1.
               double sine = (float)Math.sin((i - leftStart + 0.5D) / leftSize * 0.5D * 3.141592653589793D);
               this.currentOutput[i] *= (float)Math.sin(sine * 1.5707963267948966D * sine);
            }

            for(int i = rightStart; i < rightEnd; ++i) {
               // Adding pi/2 runs the same curve backwards, from near 1 down to near 0.
               double sine = (float)Math.sin((i - rightStart + 0.5D) / rightSize * 0.5D * 3.141592653589793D + 1.5707963267948966D);
               this.currentOutput[i] *= (float)Math.sin(sine * 1.5707963267948966D * sine);
            }
         }

         // Overlap-add with the previous block
         int previousSize = this.previousBlockSize;
         float[] overlap;
         if(previousSize > 0) {
            // Addition binds before the shift, so the length is (previous + current) / 4: two 2048
            // blocks give 1024, and 256 followed by 2048 gives 576.
            int overlapLength = previousSize + blockSize >> 2;
            overlap = new float[overlapLength];
            if(!this.previousHasRight) {
               for(int i = 0; i < this.previousOverlap; ++i) {
                  int source = (this.previousBlockSize >> 1) + i;
                  overlap[i] += this.previousOutput[source];
               }
            }

            if(hasAudio) {
               // Current samples land at overlapLength - halfBlock + i; for a long block after a
               // short one this is 576 - 1024 + 448 = 0 at leftStart.
               for(int i = leftStart; i < halfBlock; ++i) {
                  overlap[overlapLength - halfBlock + i] += this.currentOutput[i];
               }
            }
         } else {
            overlap = null;
         }

         // Swapping keeps this block as previousOutput for the next overlap.
         float[] swap = this.previousOutput;
         this.previousOutput = this.currentOutput;
         this.currentOutput = swap;
         this.previousBlockSize = blockSize;
         this.previousOverlap = rightEnd - halfBlock;
         this.previousHasRight = silent;
         if(overlap != null) {
            int length = overlap.length;
            // Output stops at sampleCount, so extra samples from the last packets are discarded
            // rather than written past the end of samples.
            int remaining = this.sampleCount - outputPosition;
            if(length > remaining) {
               length = remaining;
            }

            for(int i = 0; i < length; ++i) {
               // Each sample is scaled by 32768, bounded to the 16-bit range with MathUtil.clamp
               // and stored as a short.
               samples[outputPosition] = (short)MathUtil.clamp(-32768, 32767, (int)(overlap[i] * 32768.0F));
               ++outputPosition;
            }
         }
      }

      // previousOutput is released after the loop, and the SoundSource receives the stored rate,
      // channel count, loop start and loop flag.
      this.previousOutput = null;
      return new SoundSource(this.sampleRate, samples, this.channels, this.loopStartSample, this.loop, false);
   }
}
