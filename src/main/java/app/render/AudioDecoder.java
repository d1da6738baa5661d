/*
 * Decodes a list of compressed audio packets into 16-bit samples once, then caches the result as a
 * SoundSource. The state pair holds either a pending PackedModel in its first slot or the finished
 * SoundSource in its second. decodeAudio checks the second slot, and if it is empty runs each
 * packet in tileData through mode selection, floor and residue decoding with the Game tables, an
 * in-place inverse transform, windowing and overlap-add. PackedModel fields serve as decoder
 * state: vertexX and vertexY are the previous and current block buffers, faceIndices the output,
 * sizeY the write position and offset the next packet.
 */
package app.render;

import app.core.CompositeScope;
import io.sentry.F1_2;

public final class AudioDecoder extends LinkNode {

  /**
   * Pair whose first slot holds the pending PackedModel and whose second holds the decoded
   * SoundSource; a non-null second means decoding is done.
   */
  public CompositeScope state;

  /**
   * Wraps an already decoded source, so decodeAudio returns it without decoding anything.
   */
  public AudioDecoder(SoundSource soundSource) {
    this.state = new CompositeScope(null, soundSource);
  }

  /**
   * Leaves state null; decodeAudio dereferences state at once, so it must be assigned before that
   * call.
   */
  public AudioDecoder() {
    this.state = null;
  }

  /**
   * Returns the cached source if present. Otherwise it decodes all remaining packets, builds a
   * SoundSource from the samples and the PackedModel's indexStart, sizeX, sizeZ and isDirty, and
   * caches it, so later calls return the same object.
   */
  public final SoundSource decodeAudio() {
    if (this.state.second == null) {
      PackedModel pendingState = (PackedModel) this.state.first;
      // On first entry only, allocates the output of faceCount shorts and a long-size
      // previous-block buffer, and zeroes the counters. An indexEnd of 0 marks that no previous
      // block exists yet.
      if (pendingState.faceIndices == null) {
        pendingState.indexEnd = 0;
        pendingState.vertexX = new float[Game.blockSize1];
        pendingState.faceIndices = new short[pendingState.faceCount];
        pendingState.sizeY = 0;
        pendingState.offset = 0;
      }

      // Each pass decodes packet tileData[offset] and advances offset at the end, so progress is
      // kept in pendingState.
      while (pendingState.offset < pendingState.tileData.length) {
        BitReader bitReader = new BitReader();
        bitReader.data = pendingState.tileData[pendingState.offset];
        bitReader.bytePos = 0;
        bitReader.bitPos = 0;
        // A fresh long-size buffer per packet, so a short block leaves zeros past blockSize.
        pendingState.vertexY = new float[Game.blockSize1];

        // The first bit of each packet is read and discarded before the mode number.
        bitReader.readBit();

        // The width of the mode number comes from MathUtil.floorLog2 of the mode count minus one.
        int modeBits =
            MathUtil.floorLog2(Game.modeMappings.length - 1);
        int modeIndex = bitReader.readBits(modeBits);

        boolean isLongBlock = Game.modeBlockFlags[modeIndex];
        int blockSize =
            isLongBlock ? Game.blockSize1 : Game.blockSize0;
        // Only long blocks carry the two neighbour flags; short blocks keep both false, which
        // selects the plain half-block slopes below.
        boolean prevWindowFlag = false;
        boolean nextWindowFlag = false;

        if (isLongBlock) {
          prevWindowFlag = bitReader.readBit() != 0;
          nextWindowFlag = bitReader.readBit() != 0;
        }

        // The left slope is a full half-block when the block is short or the previous flag is set,
        // otherwise a short-size slope centred on the quarter point. With blockSize 2048 and
        // Game.blockSize0 256, the narrow case gives start 448, end 576, size 128.
        int leftWindowStart = 0;
        int leftWindowEnd;
        int leftWindowSize;
        if (!isLongBlock || prevWindowFlag) {
          leftWindowStart = 0;
          leftWindowEnd = blockSize >> 1;
          leftWindowSize = leftWindowEnd;
        } else {
          leftWindowStart = (blockSize >> 2) - (Game.blockSize0 >> 2);
          leftWindowEnd = (blockSize >> 2) + (Game.blockSize0 >> 2);
          leftWindowSize = Game.blockSize0 >> 1;
        }

        // The right slope mirrors the left: in the same example the narrow case spans 1472 to
        // 1600. rightWindowEnd later fixes how much of this block overlaps the next.
        int rightWindowStart;
        int rightWindowEnd;
        int rightWindowSize;
        if (!isLongBlock || nextWindowFlag) {
          rightWindowStart = blockSize >> 1;
          rightWindowEnd = blockSize;
          rightWindowSize = blockSize >> 1;
        } else {
          rightWindowStart =
              blockSize - (blockSize >> 2) - (Game.blockSize0 >> 2);
          rightWindowEnd =
              blockSize - (blockSize >> 2) + (Game.blockSize0 >> 2);
          rightWindowSize = Game.blockSize0 >> 1;
        }

        CacheIndex codebook =
            Game.mappings[Game.modeMappings[modeIndex]];
        // The floor number sits in primary at index size; residue numbers come from secondary, one
        // per entry.
        int floorIndex =
            ((int[]) codebook.primary)[codebook.size];
        F1_2 floorState =
            Game.floors[floorIndex].decodeFloor(bitReader, Game.codebooks);
        // When the floor reports no data, the residues are told to skip output and the block
        // contributes nothing to the overlap.
        boolean hasGlobalFloor = floorState.a;
        boolean disableResidue = !hasGlobalFloor;

        for (int codebookIndex = 0;
            codebookIndex < codebook.entryCount;
            codebookIndex++) {
          Game.residues[((int[]) codebook.secondary)[codebookIndex]].decodeVector(
              pendingState.vertexY,
              blockSize >> 1,
              disableResidue,
              bitReader,
              Game.codebooks);
        }

        // Applies the decoded floor to the first half of the spectrum, which the residues filled.
        if (hasGlobalFloor) {
          int carry = ((int[]) codebook.primary)[codebook.size];
          floorState.s(pendingState.vertexY, blockSize >> 1);
        }

        if (!hasGlobalFloor) {
          for (int k = blockSize >> 1; k < blockSize; ++k) {
            pendingState.vertexY[k] = 0.0F;
          }
        } else {
          // inverse transform of the decoded spectrum, followed by windowing
          int floorStart = blockSize >> 2;
          int floorEnd = blockSize >> 3;

          // Halving, plus the negated mirror into the upper half, prepares the spectrum for the
          // in-place inverse transform, which works across the full blockSize buffer.
          for (int k = 0; k < blockSize >> 1; ++k) {
            pendingState.vertexY[k] *= 0.5F;
          }

          for (int k = blockSize >> 1; k < blockSize; ++k) {
            pendingState.vertexY[k] = -pendingState.vertexY[blockSize - k - 1];
          }

          float[] window = isLongBlock ? Game.trigA1 : Game.trigA0;
          float[] twiddle = isLongBlock ? Game.trigB1 : Game.trigB0;
          float[] preTwiddle =
              isLongBlock ? Game.trigC1 : Game.trigC0;
          int[] bitReverse = isLongBlock ? Game.bitReverse1 : Game.bitReverse0;

          // First butterfly stage, rotating differences by Game.trigA pairs while stepping by 4
          // from both ends.
          for (int k = 0; k < floorStart; ++k) {
            float real = pendingState.vertexY[4 * k] - pendingState.vertexY[blockSize - 1 - 4 * k];
            float imag = pendingState.vertexY[4 * k + 2] - pendingState.vertexY[blockSize - 3 - 4 * k];
            float windowReal = window[k * 2];
            float windowImag = window[k * 2 + 1];
            pendingState.vertexY[blockSize - 1 - 4 * k] = real * windowReal - imag * windowImag;
            pendingState.vertexY[blockSize - 3 - 4 * k] = imag * windowReal + real * windowImag;
          }

          for (int k = 0; k < floorEnd; ++k) {
            int left = k * 4;
            int windowLo = (blockSize >> 1) + left;
            int windowHi = left;
            float realA = pendingState.vertexY[windowLo + 3];
            float imagA = pendingState.vertexY[windowLo + 1];
            float realB = pendingState.vertexY[windowHi + 3];
            float imagB = pendingState.vertexY[windowHi + 1];
            pendingState.vertexY[windowLo + 3] = realA + realB;
            pendingState.vertexY[windowLo + 1] = imagA + imagB;
            float windowReal = window[(blockSize >> 1) - 4 - left];
            float windowImag = window[(blockSize >> 1) - 3 - left];
            float diffReal = realA - realB;
            float diffImag = imagA - imagB;
            pendingState.vertexY[windowHi + 3] = diffReal * windowReal - diffImag * windowImag;
            pendingState.vertexY[windowHi + 1] = diffImag * windowReal + diffReal * windowImag;
          }

          int transformSize = blockSize - 1;
          int logLevels = MathUtil.floorLog2(transformSize);

          // Remaining butterfly levels: level L has 2<<L groups of blockSize>>(L+4) pairs and
          // reads table entries every 8<<L; the loop stops after logLevels - 3 levels.
          for (int level = 0; level < logLevels - 3; ++level) {
            int repeats = blockSize >> (level + 2);
            int offsetStep = 8 << level;

            for (int block = 0; block < 2 << level; ++block) {
              int preStart = blockSize - 2 * block * repeats;
              int postStart = blockSize - repeats - block * 2 * repeats;

              for (int pair = 0; pair < blockSize >> (level + 4); ++pair) {
                int outA = preStart - 1 - 4 * pair;
                int outB = postStart - 1 - 4 * pair;
                float real = pendingState.vertexY[outA];
                float imag = pendingState.vertexY[outA - 2];
                float windowReal = pendingState.vertexY[outB];
                float windowImag = pendingState.vertexY[outB - 2];
                pendingState.vertexY[outA] = real + windowReal;
                pendingState.vertexY[outA - 2] = imag + windowImag;
                float twiddleReal = window[pair * offsetStep];
                float twiddleImag = window[pair * offsetStep + 1];
                float diffReal = real - windowReal;
                float diffImag = imag - windowImag;
                pendingState.vertexY[outB] = diffReal * twiddleReal - diffImag * twiddleImag;
                pendingState.vertexY[outB - 2] = diffImag * twiddleReal + diffReal * twiddleImag;
              }
            }
          }

          // Swaps the four odd slots of 8-wide groups by the bitReverse table; the k < rev test
          // makes each pair swap only once.
          for (int k = 1; k < floorEnd - 1; ++k) {
            int rev = bitReverse[k];
            if (k < rev) {
              int left = 8 * k;
              int right = 8 * rev;
              float tmp = pendingState.vertexY[left + 1];
              pendingState.vertexY[left + 1] = pendingState.vertexY[right + 1];
              pendingState.vertexY[right + 1] = tmp;
              tmp = pendingState.vertexY[left + 3];
              pendingState.vertexY[left + 3] = pendingState.vertexY[right + 3];
              pendingState.vertexY[right + 3] = tmp;
              tmp = pendingState.vertexY[left + 5];
              pendingState.vertexY[left + 5] = pendingState.vertexY[right + 5];
              pendingState.vertexY[right + 5] = tmp;
              tmp = pendingState.vertexY[left + 7];
              pendingState.vertexY[left + 7] = pendingState.vertexY[right + 7];
              pendingState.vertexY[right + 7] = tmp;
            }
          }

          // Compacts the odd-indexed results into the lower half, then spreads them into the upper
          // half in the order that the next twiddle stage reads.
          for (int k = 0; k < blockSize >> 1; ++k) {
            pendingState.vertexY[k] = pendingState.vertexY[2 * k + 1];
          }

          for (int k = 0; k < floorEnd; ++k) {
            pendingState.vertexY[transformSize - 2 * k] = pendingState.vertexY[4 * k];
            pendingState.vertexY[blockSize - 2 - 2 * k] = pendingState.vertexY[4 * k + 1];
            pendingState.vertexY[blockSize - floorStart - 1 - 2 * k] = pendingState.vertexY[4 * k + 2];
            pendingState.vertexY[blockSize - floorStart - 2 - 2 * k] = pendingState.vertexY[4 * k + 3];
          }

          // Post-rotation with Game.trigC pairs that combines entry k with its mirror from the
          // upper end, halving each result.
          for (int k = 0; k < floorEnd; ++k) {
            float twiddleReal = preTwiddle[k * 2];
            float twiddleImag = preTwiddle[k * 2 + 1];
            float real = pendingState.vertexY[(blockSize >> 1) + 2 * k];
            float imag = pendingState.vertexY[(blockSize >> 1) + 2 * k + 1];
            float windowReal = pendingState.vertexY[blockSize - 2 - 2 * k];
            float windowImag = pendingState.vertexY[blockSize - 1 - 2 * k];
            float diffReal = real - windowReal;
            float diffImag = imag + windowImag;
            float rotReal = diffImag * twiddleReal + diffReal * twiddleImag;
            float rotImag = diffImag * twiddleImag - diffReal * twiddleReal;
            pendingState.vertexY[(blockSize >> 1) + 2 * k] = (real + windowReal + rotReal) * 0.5F;
            pendingState.vertexY[blockSize - 2 - 2 * k] = (real + windowReal - rotReal) * 0.5F;
            pendingState.vertexY[(blockSize >> 1) + 2 * k + 1] = (imag - windowImag + rotImag) * 0.5F;
            pendingState.vertexY[blockSize - 1 - 2 * k] = (windowImag - imag + rotImag) * 0.5F;
          }

          // A final rotation with Game.trigB writes quarter-block outputs from both ends of the
          // lower half.
          for (int k = 0; k < floorStart; ++k) {
            float twiddleReal = twiddle[k * 2];
            float twiddleImag = twiddle[k * 2 + 1];
            pendingState.vertexY[k] =
                twiddleReal * pendingState.vertexY[(blockSize >> 1) + 2 * k]
                    + twiddleImag * pendingState.vertexY[(blockSize >> 1) + 2 * k + 1];
            pendingState.vertexY[(blockSize >> 1) - 1 - k] =
                twiddleImag * pendingState.vertexY[(blockSize >> 1) + 2 * k]
                    - twiddleReal * pendingState.vertexY[(blockSize >> 1) + 2 * k + 1];
          }

          // These four copies unfold the half-length result into a full block through sign
          // symmetries. Their order matters, because each step reads entries that a later step
          // overwrites.
          for (int k = 0; k < floorStart; ++k) {
            pendingState.vertexY[blockSize - floorStart + k] = -pendingState.vertexY[k];
          }

          for (int k = 0; k < floorStart; ++k) {
            pendingState.vertexY[k] = pendingState.vertexY[floorStart + k];
          }

          for (int k = 0; k < floorStart; ++k) {
            pendingState.vertexY[floorStart + k] = -pendingState.vertexY[floorStart - k - 1];
          }

          for (int k = 0; k < floorStart; ++k) {
            pendingState.vertexY[(blockSize >> 1) + k] = pendingState.vertexY[blockSize - k - 1];
          }

          // Shapes the left slope with sin(π/2·sin²(x)), with x rising from near 0 to near π/2
          // across the slope; entries before leftWindowStart are not scaled.
          for (int k = leftWindowStart; k < leftWindowEnd; ++k) {
            float phase = (float) Math.sin((k - leftWindowStart + 0.5) / leftWindowSize * 0.5 * Math.PI);
            pendingState.vertexY[k] *= (float) Math.sin(1.5707963267948966 * phase * phase);
          }

          // Adding π/2 to the phase makes the gain fall from near 1 toward 0 across the right
          // slope.
          for (int k = rightWindowStart; k < rightWindowEnd; ++k) {
            float phase =
                (float) Math.sin(
                    (k - rightWindowStart + 0.5) / rightWindowSize * 0.5 * Math.PI + 1.5707963267948966);
            pendingState.vertexY[k] *= (float) Math.sin(1.5707963267948966 * phase * phase);
          }
        }

        // overlap-add with the tail of the previous block
        float[] overlap = null;
        // Output exists only once a previous block is known, so the first packet yields no
        // samples. Its length is a quarter of the two sizes summed: 2048 then 256 gives 576.
        if (pendingState.indexEnd > 0) {
          int bufferSize = (pendingState.indexEnd + blockSize) >> 2;
          overlap = new float[bufferSize];
          // Adds the previous block's tail, read from its midpoint, unless that block had no floor
          // data.
          if (!pendingState.hasNormals) {
            for (int k = 0; k < pendingState.vertexCount; ++k) {
              overlap[k] += pendingState.vertexX[(pendingState.indexEnd >> 1) + k];
            }
          }

          if (hasGlobalFloor) {
            // Aligns the current block's left half to end at the buffer end: with 576 and
            // blockSize 256, tailStart is 448.
            int tailStart = bufferSize - (blockSize >> 1);

            for (int k = leftWindowStart; k < blockSize >> 1; ++k) {
              overlap[tailStart + k] += pendingState.vertexY[k];
            }
          }
        }

        // Swapping keeps this block as the previous one for the next packet; vertexY is replaced
        // anyway at the start of the next packet.
        float[] temp = pendingState.vertexX;
        pendingState.vertexX = pendingState.vertexY;
        pendingState.vertexY = temp;
        pendingState.indexEnd = blockSize;
        pendingState.vertexCount = rightWindowEnd - (blockSize >> 1);
        // Remembered so that the next packet's overlap skips a tail that carries no data.
        pendingState.hasNormals = disableResidue;

        if (overlap != null) {
          int writeIndex = pendingState.sizeY;
          int count = overlap.length;
          // Writes are capped at the space left in faceIndices, so samples past faceCount are
          // dropped.
          int remaining = pendingState.faceCount - writeIndex;
          if (count > remaining) {
            count = remaining;
          }

          for (int k = 0; k < count; ++k) {
            // Each sample is scaled by 32768 (0.5 gives 16384) and passed through MathUtil.clamp
            // with the short limits before narrowing.
            pendingState.faceIndices[writeIndex] =
                (short) MathUtil.clamp(-32768, 32767, (int) (overlap[k] * 32768.0F));
            ++writeIndex;
          }
          pendingState.sizeY = writeIndex;
        }

        ++pendingState.offset;
      }

      // Releases the previous-block buffer and the output array from the PackedModel, then
      // replaces the pending state with the SoundSource so later calls skip decoding.
      pendingState.vertexX = null;
      short[] samples = pendingState.faceIndices;
      pendingState.faceIndices = null;
      this.state.second = new SoundSource(
          pendingState.indexStart,
          samples,
          pendingState.sizeX,
          pendingState.sizeZ,
          pendingState.isDirty,
          false);
      this.state.first = null;
    }

    return (SoundSource) this.state.second;
  }

  /**
   * Creates an instance with state left null.
   */
  public AudioDecoder(int ignored) {}
}
