/*
 * One class serves two roles, chosen by the constructor. Given int seed words, it becomes a
 * pseudo-random word generator whose table and buffer fields are int arrays. Given a packet, it
 * becomes a sound effect whose table holds up to ten SoundSynth voices and whose buffer holds a
 * VorbisDecoder. decode fetches a file from an Archive, parses a Vorbis setup header into the
 * decoder when fileId is 1, then hands the packet to the packet constructor. render mixes every
 * synthesized voice into one short array and wraps it, with its rate and loop bounds, in a
 * SoundSource. Generator output is read through nextValue, which calls scramble to refill the
 * buffer.
 */
package app.render;

import codec.Codebook;
import java.util.ArrayList;
import java.util.List;

public final class SoundEffect {
  /**
   * Generator mode stores an int[256] state table here; sound mode stores a SoundSynth[10], so
   * every use casts to the type its constructor stored.
   */
  public final Object table;
  /**
   * Running accumulator that scramble folds into every output word; the packet constructor reuses
   * it to hold the file kind.
   */
  public int mixState;
  /**
   * Generator mode keeps its 256 most recent output words here; sound mode keeps the
   * VorbisDecoder.
   */
  public final Object buffer;
  /**
   * In generator mode this counts the unread words left in buffer (0..256); in sound mode render
   * uses it as the sample rate, 22050 for synthesized effects.
   */
  public int bufferPos;
  /**
   * Generator mixing word; in sound mode it holds the loop start that render scales by
   * bufferPos/1000.
   */
  public int shiftState;
  /**
   * Generator round counter, incremented once per scramble; in sound mode it holds the loop end.
   */
  public int cycleCount;

  /**
   * Shared by every decode call, which overwrites its data and position each time, so concurrent
   * decodes would interfere.
   */
  public static final BitReader bits = new BitReader();

  // Seeds an ISAAC-style generator from the given words.
  public SoundEffect(int[] seed) {
    // Both arrays are always 256 words, so a seed longer than 256 words throws
    // ArrayIndexOutOfBoundsException, and missing seed words stay zero.
    table = new int[256];
    buffer = new int[256];
    for (int i = 0; i < seed.length; i++)
      ((int[]) buffer)[i] = seed[i];
    int[] map = (int[])table;
    int keyA = -1640531527, keyB = -1640531527, keyC = -1640531527, keyD = -1640531527, round;
    int keyE = -1640531527, keyF = -1640531527, keyG = -1640531527, keyH = -1640531527;
    // Four warm-up rounds mix the eight identical starting words so they differ before any seed
    // word is added.
    for (round = 0; round < 4; round++) {
      keyA ^= keyB << 11;
      keyD += keyA;
      keyB += keyC;
      keyB ^= keyC >>> 2;
      keyE += keyB;
      keyC += keyD;
      keyC ^= keyD << 8;
      keyF += keyC;
      keyD += keyE;
      keyD ^= keyE >>> 16;
      keyG += keyD;
      keyE += keyF;
      keyE ^= keyF << 10;
      keyH += keyE;
      keyF += keyG;
      keyF ^= keyG >>> 4;
      keyA += keyF;
      keyG += keyH;
      keyG ^= keyH << 8;
      keyB += keyG;
      keyH += keyA;
      keyH ^= keyA >>> 9;
      keyC += keyH;
      keyA += keyB;
    }
    // First pass: each block of eight seed words is added in, mixed, and written to the matching
    // eight table slots.
    for (round = 0; round < 256; round += 8) {
      keyA += ((int[])buffer)[round];
      keyB += ((int[])buffer)[round+1];
      keyC += ((int[])buffer)[round+2];
      keyD += ((int[])buffer)[round+3];
      keyE += ((int[])buffer)[round+4];
      keyF += ((int[])buffer)[round+5];
      keyG += ((int[])buffer)[round+6];
      keyH += ((int[])buffer)[round+7];
      keyA ^= keyB << 11;
      keyD += keyA;
      keyB += keyC;
      keyB ^= keyC >>> 2;
      keyE += keyB;
      keyC += keyD;
      keyC ^= keyD << 8;
      keyF += keyC;
      keyD += keyE;
      keyD ^= keyE >>> 16;
      keyG += keyD;
      keyE += keyF;
      keyE ^= keyF << 10;
      keyH += keyE;
      keyF += keyG;
      keyF ^= keyG >>> 4;
      keyA += keyF;
      keyG += keyH;
      keyG ^= keyH << 8;
      keyB += keyG;
      keyH += keyA;
      keyH ^= keyA >>> 9;
      keyC += keyH;
      keyA += keyB;
      map[round] = keyA;
      map[round+1] = keyB;
      map[round+2] = keyC;
      map[round+3] = keyD;
      map[round+4] = keyE;
      map[round+5] = keyF;
      map[round+6] = keyG;
      map[round+7] = keyH;
    }
    // Second pass folds the first-pass table back in, so every table word depends on every seed
    // word.
    round = 0;
    while (round < 256) {
      keyA += map[round];
      keyB += map[round+1];
      keyC += map[round+2];
      keyD += map[round+3];
      keyE += map[round+4];
      keyF += map[round+5];
      keyG += map[round+6];
      keyH += map[round+7];
      keyA ^= keyB << 11;
      keyD += keyA;
      keyB += keyC;
      keyB ^= keyC >>> 2;
      keyE += keyB;
      keyC += keyD;
      keyC ^= keyD << 8;
      keyF += keyC;
      keyD += keyE;
      keyD ^= keyE >>> 16;
      keyG += keyD;
      keyE += keyF;
      keyE ^= keyF << 10;
      keyH += keyE;
      keyF += keyG;
      keyF ^= keyG >>> 4;
      keyA += keyF;
      keyG += keyH;
      keyG ^= keyH << 8;
      keyB += keyG;
      keyH += keyA;
      keyH ^= keyA >>> 9;
      keyC += keyH;
      keyA += keyB;
      map[round] = keyA;
      map[round+1] = keyB;
      map[round+2] = keyC;
      map[round+3] = keyD;
      map[round+4] = keyE;
      map[round+5] = keyF;
      map[round+6] = keyG;
      map[round+7] = keyH;
      round += 8;
    }
    // Produces the first 256 output words; setting bufferPos to 256 marks the buffer full, so
    // nextValue next returns buffer[255].
    scramble();
    bufferPos = 256;
  }

  /**
   * Returns null when the archive has no such file, when a fileId 1 file is shorter than four
   * bytes, or when fileId is neither 0 nor 1.
   */
  public static SoundEffect decode(Archive wavArchive, int songIndex, int fileId) {
    VorbisDecoder ogg = new VorbisDecoder();
    byte[] data = wavArchive.getFile(songIndex, fileId);
    if (data == null)
      return null;
    PacketBuffer packet = new PacketBuffer(data);
    if (fileId == 1) {
      if (data.length < 4)
        return null;
      int version = packet.readInt();
      // Vorbis setup header: block sizes, transform tables, codebooks, floors, residues, mappings, modes
      BitReader h = bits;
      h.data = data;
      h.bytePos = 4;
      h.bitPos = 0;
      // Each size is a power of two from a 4-bit exponent; for example, a field of 8 gives 256
      // samples. The first is the short block and the second the long block.
      ogg.windowSize = 1 << h.readBits(4);
      ogg.longBlockSize = 1 << h.readBits(4);
      for (int i = 0; i < 2; i++) {
        // Builds four transform tables for each block size n. For n = 256, rot and tw get 128
        // entries (64 cosine/sine pairs), wnd gets 64 entries (32 pairs) and bitRev gets 32
        // entries.
        int n = i != 0 ? ogg.longBlockSize : ogg.windowSize;
        int n2 = n >> 1;
        int n4 = n >> 2;
        int n8 = n >> 3;
        float[] rot = new float[n2];
        for (int k = 0; k < n4; k++) {
          double angle = 4 * k * Math.PI / n;
          rot[2 * k] = (float) Math.cos(angle);
          rot[2 * k + 1] = -(float) Math.sin(angle);
        }
        float[] tw = new float[n2];
        for (int k = 0; k < n4; k++) {
          double angle = (2 * k + 1) * Math.PI / (2 * n);
          tw[2 * k] = (float) Math.cos(angle);
          tw[2 * k + 1] = (float) Math.sin(angle);
        }
        float[] wnd = new float[n4];
        for (int k = 0; k < n8; k++) {
          double angle = (4 * k + 2) * Math.PI / n;
          wnd[2 * k] = (float) Math.cos(angle);
          wnd[2 * k + 1] = -(float) Math.sin(angle);
        }
        int[] bitRev = new int[n8];
        // Bit width for the reversal comes from MathUtil.floorLog2 of n8 - 1; the loop below then
        // mirrors exactly that many low bits of k.
        int bits = MathUtil.floorLog2(n8 - 1);
        for (int k = 0; k < n8; k++) {
          int r = 0, val = k;
          // Mirrors the low bits one at a time; with bits = 3 and k = 1, r goes 1, 2, 4, so binary
          // 001 becomes 100.
          for (int j = bits; j > 0; j--) {
            r = (r << 1) | (val & 1);
            val >>>= 1;
          }
          bitRev[k] = r;
        }
        if (i != 0) {
          ogg.rotationLong = rot;
          ogg.twiddleLong = tw;
          ogg.windowLong = wnd;
          ogg.bitReverseLong = bitRev;
        } else {
          ogg.rotationShort = rot;
          ogg.twiddleShort = tw;
          ogg.windowShort = wnd;
          ogg.bitReverseShort = bitRev;
        }
      }
      // Every count field stores count minus one, so a zero field still yields one entry, and an
      // 8-bit field allows up to 256 codebooks.
      int nCb = h.readBits(8) + 1;
      ogg.codebooks = new Codebook[nCb];
      for (int i = 0; i < nCb; i++)
        ogg.codebooks[i] = new Codebook(h);
      int nTd = h.readBits(6) + 1;
      // These 16-bit entries are read only to advance the reader; nothing is kept.
      for (int i = 0; i < nTd; i++)
        h.readBits(16);
      int nFl = h.readBits(6) + 1;
      ogg.floorDecoders = new VorbisFloor[nFl];
      for (int i = 0; i < nFl; i++)
        ogg.floorDecoders[i] = new VorbisFloor(h);
      int nRe = h.readBits(6) + 1;
      ogg.residueDecoders = new ConstraintHelper[nRe];
      for (int i = 0; i < nRe; i++)
        ogg.residueDecoders[i] = new ConstraintHelper(h);
      int nMap = h.readBits(6) + 1;
      ogg.mappings = new CacheIndex[nMap];
      for (int i = 0; i < nMap; i++)
        ogg.mappings[i] = new CacheIndex(h);
      int nModes = h.readBits(6) + 1;
      ogg.blockFlags = new boolean[nModes];
      ogg.modeMapping = new int[nModes];
      for (int i = 0; i < nModes; i++) {
        // Per mode: one flag choosing the long block, two skipped 16-bit fields, then an 8-bit
        // index into mappings.
        ogg.blockFlags[i] = h.readBit() != 0;
        h.readBits(16);
        h.readBits(16);
        ogg.modeMapping[i] = h.readBits(8);
      }
      packet.position = (version + 4) * 228932457;
    } else if (fileId == 0) {
      // A fresh PacketBuffer restarts parsing at the first byte of the data.
      packet = new PacketBuffer(data);
    } else {
      return null;
    }
    return new SoundEffect(packet, fileId, ogg);
  }

  /**
   * vbsSize 0 parses a synthesized effect, vbsSize 1 parses Vorbis stream metadata and packets,
   * and any other value throws RuntimeException.
   */
  public SoundEffect(PacketBuffer data, int vbsSize, VorbisDecoder ogg) {
    table = new SoundSynth[10];
    mixState = vbsSize;
    buffer = ogg;
    if (vbsSize == 0) {
      // Synthesized effects always render at this rate; render derives all sample counts from it.
      bufferPos = 22050;
      for (int i = 0; i < 10; i++) {
        // Each of the ten voice slots is present only if its flag byte is nonzero; absent slots
        // stay null and render skips them.
        if (data.readUnsignedByte() != 0) {
          // step back over the flag byte just peeked
          data.position -= 228932457;
          SoundSynth synth = new SoundSynth();
          // Defaults cover the case where fields are never read; every one of them is overwritten
          // from the packet before the slot is finished.
          synth.pitches = new int[]{ 0, 0, 0, 0, 0 };
          synth.durations = new int[]{ 0, 0, 0, 0, 0 };
          synth.waveIndices = new int[]{ 0, 0, 0, 0, 0 };
          synth.sampleCount = 0;
          synth.sampleRate = 100;
          synth.loopStart = 500;
          synth.loopEnd = 0;
          ((SoundSynth[])table)[i] = synth;
          // The two mandatory envelopes: render uses noiseSeed to drive tone frequency and
          // tempBuffer to drive amplitude.
          synth.noiseSeed = new AdaptiveDecoder();
          synth.noiseSeed.readHeader(data);
          synth.tempBuffer = new AdaptiveDecoder();
          synth.tempBuffer.readHeader(data);
          // Each optional pair below follows its own flag byte: scratch/outputBuffer add pitch
          // modulation, header/body add amplitude modulation, and trailer/footer add a gate.
          if (data.readUnsignedByte() != 0) {
            data.position -= 228932457;
            synth.scratch = new AdaptiveDecoder();
            synth.scratch.readHeader(data);
            synth.outputBuffer = new AdaptiveDecoder();
            synth.outputBuffer.readHeader(data);
          }
          if (data.readUnsignedByte() != 0) {
            data.position -= 228932457;
            synth.header = new AdaptiveDecoder();
            synth.header.readHeader(data);
            synth.body = new AdaptiveDecoder();
            synth.body.readHeader(data);
          }
          if (data.readUnsignedByte() != 0) {
            data.position -= 228932457;
            synth.trailer = new AdaptiveDecoder();
            synth.trailer.readHeader(data);
            synth.footer = new AdaptiveDecoder();
            synth.footer.readHeader(data);
          }
          // The tone list ends at the first zero wave value. render treats that value as a tone
          // volume in percent, pitches as a frequency offset and durations as a start delay.
          for (int j = 0; j < 10; j++) {
            int wave = data.readSmartShort();
            if (wave == 0)
              break;
            synth.waveIndices[j] = wave;
            synth.pitches[j] = data.readSmartByteOffset();
            synth.durations[j] = data.readSmartShort();
          }
          // render uses sampleCount as an echo delay and sampleRate as the echo level in percent;
          // a zero in either disables the echo.
          synth.sampleCount = data.readSmartShort();
          synth.sampleRate = data.readSmartShort();
          // render treats loopStart as the voice length and loopEnd as its start offset, both
          // scaled by bufferPos/1000.
          synth.loopStart = data.readUnsignedShort();
          synth.loopEnd = data.readUnsignedShort();
          FilterTables freqData = new FilterTables();
          freqData.orders = new int[2];
          freqData.pairTables = new int[2][2][4];
          freqData.zeroTables = new int[2][2][4];
          freqData.rates = new int[2];
          synth.instrument = freqData;
          AdaptiveDecoder kDecoder = synth.stream = new AdaptiveDecoder();
          FilterTables tables = synth.instrument;
          int[][][] zeroTables = tables.zeroTables;
          int[][][] pairTables = tables.pairTables;
          int[] rates = tables.rates;
          int orderByte = data.readUnsignedByte();
          int[] orders = tables.orders;
          // High nibble is the order of filter side 0 and low nibble the order of side 1; a zero
          // byte means no filter, and the rates are zeroed instead.
          orders[0] = orderByte >> 4;
          orders[1] = orderByte & 0xf;
          if (orderByte != 0) {
            rates[0] = data.readUnsignedShort();
            rates[1] = data.readUnsignedShort();
            int pairFlags = data.readUnsignedByte();
            for (int ch = 0; ch < 2; ch++) {
              for (int o = 0; o < orders[ch]; o++) {
                pairTables[ch][0][o] = data.readUnsignedShort();
                zeroTables[ch][0][o] = data.readUnsignedShort();
              }
            }
            for (int ch = 0; ch < 2; ch++) {
              for (int o = 0; o < orders[ch]; o++) {
                // Bit ch*4+o of pairFlags says whether coefficient o of side ch has a separate
                // second endpoint. For ch = 1 and o = 2 the mask is 0x40; without it, the first
                // endpoint is copied.
                if (((1 << (ch * 4)) << o & pairFlags) != 0) {
                  pairTables[ch][1][o] = data.readUnsignedShort();
                  zeroTables[ch][1][o] = data.readUnsignedShort();
                } else {
                  pairTables[ch][1][o] = pairTables[ch][0][o];
                  zeroTables[ch][1][o] = zeroTables[ch][0][o];
                }
              }
            }
            // The stream envelope tables are read only when coefficients or rates differ between
            // endpoints, which is when render would move the filter along that envelope.
            if (pairFlags != 0 || rates[0] != rates[1]) {
              kDecoder.readTables(data);
            }
          } else {
            rates[1] = 0;
            rates[0] = 0;
          }
        }
      }
      // Loop bounds for the whole effect, read after all ten slot flags.
      shiftState = data.readUnsignedShort();
      cycleCount = data.readUnsignedShort();
    } else if (vbsSize == 1) {
      ogg.sampleRate = data.readInt();
      ogg.sampleCount = data.readInt();
      ogg.channels = data.readInt();
      ogg.loopStartSample = data.readInt();
      // a negative end value carries an extra flag
      if (ogg.loopStartSample < 0) {
        ogg.loopStartSample = ~ogg.loopStartSample;
        ogg.loop = true;
      }
      int nComments = data.readInt();
      if (nComments < 0)
        throw new RuntimeException("Invalid packet count for SFX");
      List<byte[]> packets = new ArrayList<byte[]>();
      // Each packet length is a run of bytes summed until one is below 255, so 255, 255, 10 gives
      // 520 and a lone 0 gives an empty packet.
      for (int i = 0; i < nComments; i++) {
        int len = 0;
        while (true) {
          int b = data.readUnsignedByte();
          len += b;
          if (b < 255)
            break;
        }
        byte[] comment = new byte[len];
        data.readBytes(len, comment);
        packets.add(comment);
      }
      ogg.packets = packets.toArray(new byte[packets.size()][]);
      // Mirrors the stream header into the shared fields that render passes to SoundSource.
      bufferPos = ogg.sampleRate;
      shiftState = ogg.channels;
      cycleCount = ogg.loopStartSample;
    } else {
      throw new RuntimeException("Invalid fileId for SFX");
    }
  }

  public void scramble() {
    // Each refill bumps the round counter first, so consecutive refills differ even from an
    // unchanged table.
    mixState += ++cycleCount;
    for (int i = 0; i < 256; i++) {
      int[] map = (int[])table;
      int v = map[i];
      // The low two bits of i pick the shift applied to shiftState: 0 uses left 13, 1 uses right
      // 6, 2 uses left 2, 3 uses right 16.
      if ((i & 2) == 0) {
        if ((i & 1) == 0)
          shiftState ^= shiftState << 13;
        else
          shiftState ^= shiftState >>> 6;
      } else {
        if ((i & 1) == 0)
          shiftState ^= shiftState << 2;
        else
          shiftState ^= shiftState >>> 16;
      }
      // Mixes in the word half a table away, wrapping at 256 through the 0xff mask.
      shiftState += map[i+128&0xff];
      // (v & 0x3fc) >> 2 takes bits 2 to 9 of v as a table index, so lookups stay within 0..255.
      int f = map[i] = mixState + shiftState+map[(v&0x3fc)>>2];
      mixState = ((int[])buffer)[i] = map[(f>>8&0x3fc)>>2]+v;
    }
  }

  public int nextValue() {
    // Words come out from index 255 down to 0, and a refill happens only once all 256 have been
    // taken.
    if (bufferPos == 0) {
      scramble();
      bufferPos = 256;
    }
    return ((int[])buffer)[--bufferPos];
  }

  public SoundSource render(boolean flag) {
    // Longest voice end over all slots, in the same units as loopStart; zero means no audible
    // voice and yields an empty buffer.
    int maxAndVolume = 0;
    SoundSynth[] synths = (SoundSynth[]) table;
    for (int i = 0; i < 10; i++) {
      SoundSynth synth = synths[i];
      if (synth != null) {
        int end = synth.loopStart + synth.loopEnd;
        if (end > maxAndVolume)
          maxAndVolume = end;
      }
    }
    short[] buf;
    if (maxAndVolume == 0) {
      buf = new short[0];
    } else {
      // Output length in samples; for example, an end of 600 at 22050 gives 22050*600/1000 =
      // 13230.
      buf = new short[bufferPos * maxAndVolume / 1000];
      for (int i = 0; i < 10; i++) {
        int n;
        SoundSynth synth = synths[i];
        if (synth != null) {
          // The default loopStart of 500 gives 11025 samples of voice length; loopEnd becomes the
          // sample offset where the voice is mixed in.
          int startSample = synth.loopStart * bufferPos / 1000;
          int sampleCount = synth.loopEnd * bufferPos / 1000;
          // These are static SoundSynth scratch arrays reused by every voice, so each voice clears
          // and rebuilds them before use.
          int[] pitches = SoundSynth.pitchTable;
          int[] morphSteps = SoundSynth.releaseTable;
          int[] modDevs = SoundSynth.sustainTable;
          int[] modRates = SoundSynth.decayTable;
          int[] linkedCursor = SoundSynth.attackTable;
          int[] waveIndices = synth.waveIndices;
          int[] varOut = SoundSynth.sampleBuffer;
          int j = 0;
          int bound = startSample - 7;
          // Clears the first startSample entries eight at a time; the loop below clears the
          // remaining zero to seven.
          while (j < bound) {
            varOut[j] = 0;
            varOut[j + 1] = 0;
            varOut[j + 2] = 0;
            varOut[j + 3] = 0;
            varOut[j + 4] = 0;
            varOut[j + 5] = 0;
            varOut[j + 6] = 0;
            varOut[j + 7] = 0;
            j += 8;
          }
          while (j < startSample) {
            varOut[j] = 0;
            j++;
          }
          // Voices shorter than 10 units are not synthesized and mix in only the silence cleared
          // above.
          if (synth.loopStart >= 10) {
            // Samples per unit of loopStart; 11025 samples over 500 units gives 22.05. It converts
            // delays and rates into per-sample values.
            double dt = startSample / (synth.loopStart + 0.0);
            synth.noiseSeed.reset();
            synth.tempBuffer.reset();
            int pitchModRange = 0;
            int pitchModBase = 0;
            if (synth.scratch != null) {
              synth.scratch.reset();
              synth.outputBuffer.reset();
              pitchModRange = (int) (32.768 * (synth.scratch.scale - synth.scratch.step) / dt);
              pitchModBase = (int) (32.768 * synth.scratch.step / dt);
            }
            int ampModRange = 0;
            int ampModBase = 0;
            if (synth.header != null) {
              synth.header.reset();
              synth.body.reset();
              ampModRange = (int) (32.768 * (synth.header.scale - synth.header.step) / dt);
              ampModBase = (int) (32.768 * synth.header.step / dt);
            }
            for (int blk = 0; blk < 5; blk++) {
              if (waveIndices[blk] != 0) {
                linkedCursor[blk] = 0;
                // Per tone: delay in samples, volume scaled so that 100 percent becomes 16384, a
                // phase-step range from the frequency envelope adjusted by the pitch offset, and a
                // base step.
                modRates[blk] = (int) (synth.durations[blk] * dt);
                modDevs[blk] = (waveIndices[blk] << 14) / 100;
                morphSteps[blk] = (int) (32.768 * (synth.noiseSeed.scale - synth.noiseSeed.step) * Math.pow(1.0057929410678534, synth.pitches[blk]) / dt);
                pitches[blk] = (int) (32.768 * synth.noiseSeed.step / dt);
              }
            }
            int pitchModPhase = 0;
            int ampModPhase = 0;
            for (int t = 0; t < startSample; t++) {
              int vN = synth.noiseSeed.decode(startSample);
              int vL = synth.tempBuffer.decode(startSample);
              if (synth.scratch != null) {
                int vK = synth.scratch.decode(startSample);
                int pitchModAmp = synth.outputBuffer.decode(startSample);
                // The modulation wave, halved, is added to the frequency envelope value so it
                // bends the phase step of every tone.
                int waveChan = SoundSynth.waveform(pitchModPhase, pitchModAmp, synth.scratch.start) >> 1;
                pitchModPhase += (pitchModRange * vK >> 16) + pitchModBase;
                vN += waveChan;
              }
              if (synth.header != null) {
                int vZ = synth.header.decode(startSample);
                int ampModAmp = synth.body.decode(startSample);
                int waveChan = SoundSynth.waveform(ampModPhase, ampModAmp, synth.header.start) >> 1;
                ampModPhase += (ampModRange * vZ >> 16) + ampModBase;
                // Amplitude modulation scales volume by (wave + 32768)/32768, so a zero wave
                // leaves the volume unchanged.
                vL = (vL * (waveChan + 32768)) >> 15;
              }
              for (int blk = 0; blk < 5; blk++) {
                if (waveIndices[blk] != 0) {
                  int target = t + modRates[blk];
                  // A tone writes its sample only while its delayed position still falls inside
                  // the voice length; later samples are dropped.
                  if (target < startSample) {
                    varOut[target] += SoundSynth.waveform(linkedCursor[blk], modDevs[blk] * vL >> 15, synth.noiseSeed.start);
                    linkedCursor[blk] += (morphSteps[blk] * vN >> 16) + pitches[blk];
                  }
                }
              }
            }
            if (synth.trailer != null) {
              synth.trailer.reset();
              synth.footer.reset();
              int gateCounter = 0;
              boolean gateOpen = true;
              for (int t = 0; t < startSample; t++) {
                int vO = synth.trailer.decode(startSample);
                int vM = synth.footer.decode(startSample);
                int reach;
                if (gateOpen)
                  reach = synth.trailer.step + ((synth.trailer.scale - synth.trailer.step) * vO >> 8);
                else
                  reach = synth.trailer.step + ((synth.trailer.scale - synth.trailer.step) * vM >> 8);
                // The gate flips each time the counter, rising 256 per sample, reaches the
                // threshold taken from trailer while gateOpen is true and from footer while it is
                // false; samples are silenced while gateOpen is true.
                if ((gateCounter += 256) >= reach) {
                  gateCounter = 0;
                  gateOpen = !gateOpen;
                }
                if (gateOpen)
                  varOut[t] = 0;
              }
            }
            if (synth.sampleCount > 0 && synth.sampleRate > 0) {
              // Echo: for a sampleCount of 100 and dt of 22.05, each sample gets the one 2205
              // samples earlier added at sampleRate percent.
              int chasePtr = (int) (dt * synth.sampleCount);
              for (int t = chasePtr; t < startSample; t++)
                varOut[t] += varOut[t - chasePtr] * synth.sampleRate / 100;
            }
            if (synth.instrument.orders[0] > 0 || synth.instrument.orders[1] > 0) {
              synth.stream.reset();
              n = startSample + 1;
              int vR = synth.stream.decode(n);
              // computeFilter returns the number of feed-forward and feedback coefficients used
              // below, evaluated at the current stream envelope position.
              int disp1 = synth.instrument.computeFilter(vR / 65536F, 0, bufferPos);
              int disp2 = synth.instrument.computeFilter(vR / 65536F, 1, bufferPos);
              // The filter runs only when the voice is at least as long as both coefficient counts
              // together; otherwise the samples are left unfiltered.
              if (startSample >= disp1 + disp2) {
                int head = startSample - disp1;
                if (disp2 <= head)
                  head = disp2;
                int endPt;
                // leading samples: feedback history is still shorter than the filter order
                for (endPt = 0; endPt < head; endPt++) {
                  // Filtering is in place: input is read disp1 samples ahead of the output index,
                  // so no unread input is overwritten.
                  int neutral = (int) ((long) varOut[disp1 + endPt] * Game.fixedGain >> 16);
                  for (int startPt = 0; startPt < disp1; startPt++)
                    neutral += (int) ((long) varOut[disp1 + endPt - 1 - startPt] * FilterTables.intTables[0][startPt] >> 16);
                  for (int startPt = 0; startPt < endPt; startPt++)
                    neutral -= (int) ((long) varOut[endPt - 1 - startPt] * FilterTables.intTables[1][startPt] >> 16);
                  varOut[endPt] = neutral;
                  vR = synth.stream.decode(n);
                }
                int winRand = 128;
                while (true) {
                  int tail = startSample - disp1;
                  if (winRand > tail)
                    winRand = tail;
                  // Processes samples in windows of 128, stopping early at the last point where a
                  // full disp1 of input lies ahead.
                  for (; endPt < winRand; endPt++) {
                    int neutral = (int) ((long) varOut[disp1 + endPt] * Game.fixedGain >> 16);
                    for (int startPt = 0; startPt < disp1; startPt++)
                      neutral += (int) ((long) varOut[disp1 + endPt - 1 - startPt] * FilterTables.intTables[0][startPt] >> 16);
                    for (int startPt = 0; startPt < disp2; startPt++)
                      neutral -= (int) ((long) varOut[endPt - 1 - startPt] * FilterTables.intTables[1][startPt] >> 16);
                    varOut[endPt] = neutral;
                    vR = synth.stream.decode(n);
                  }
                  if (endPt >= tail) {
                    for (; endPt < startSample; endPt++) {
                      int neutral = 0;
                      // Near the end, input beyond startSample counts as zero, so the feed-forward
                      // sum starts at the first coefficient whose input is still in range.
                      for (int startPt = disp1 + endPt - startSample; startPt < disp1; startPt++)
                        neutral += (int) ((long) varOut[disp1 + endPt - 1 - startPt] * FilterTables.intTables[0][startPt] >> 16);
                      for (int startPt = 0; startPt < disp2; startPt++)
                        neutral -= (int) ((long) varOut[endPt - 1 - startPt] * FilterTables.intTables[1][startPt] >> 16);
                      varOut[endPt] = neutral;
                      synth.stream.decode(n);
                    }
                    break;
                  }
                  // filter coefficients are recomputed every 128 samples
                  disp1 = synth.instrument.computeFilter(vR / 65536F, 0, bufferPos);
                  disp2 = synth.instrument.computeFilter(vR / 65536F, 1, bufferPos);
                  winRand += 128;
                }
              }
            }
            // Clamps each sample to the signed 16-bit range before mixing.
            for (int t = 0; t < startSample; t++) {
              if (varOut[t] < -32768)
                varOut[t] = -32768;
              if (varOut[t] > 32767)
                varOut[t] = 32767;
            }
          }
          // When flag is set, output is 8-bit: the sample is shifted right by 8 and the mixed
          // total clamped to -128..127; otherwise the full 16-bit range is kept.
          if (flag) {
            for (n = 0; n < startSample; n++) {
              int sample = varOut[n] >> 8;
              int pos = n + sampleCount;
              buf[pos] = (short) (byte) MathUtil.clamp(-128, 127, sample + buf[pos]);
            }
          } else {
            for (n = 0; n < startSample; n++) {
              int sample = varOut[n];
              int pos = n + sampleCount;
              buf[pos] = (short) MathUtil.clamp(-32768, 32767, buf[pos] + sample);
            }
          }
        }
      }
    }
    // Loop start and end are converted from the stored units to samples with the same
    // bufferPos/1000 scale as the voices.
    return new SoundSource(bufferPos, buf, bufferPos * shiftState / 1000, bufferPos * cycleCount / 1000, false, flag);
  }
}
