/*
 * Decodes a packed description into per-key tables for all 128 keys, then resolves keys to loaded
 * audio voices. The constructor reads the buffer strictly in sequence: zero-terminated run-length
 * lists, delta-coded bytes, varints and envelope sections, so every read must stay in this order.
 * Most per-key values are run-length coded: a value is read at the start of each run and repeated
 * for that run's length. Once a length list runs out, the last value covers all remaining keys.
 * assignVoices later turns the nonzero keyFlags ids into AudioDecoder voices for the keys in a
 * BitSet.
 */
package app.render;

import app.core.CompositeScope;
import app.holder.Envelope;
import java.util.ArrayList;
import java.util.BitSet;

public final class PatchDecoder extends LinkNode {
	/**
	 * Voices loaded by assignVoices, in load order; each successful load is added once.
	 */
	public final ArrayList pendingVoices;
	public final AudioDecoder[] voices;
	public final short[] tuning;
	public final byte[] attackLevels;
	public final byte[] releaseLevels;
	public final Envelope[] stages;
	public final byte[] sustainLevels;
	/**
	 * Per-key source id; 0 means none, and assignVoices clears an entry once its voice has loaded.
	 */
	public int[] keyFlags;

	public PatchDecoder(byte[] data) {
		pendingVoices = new ArrayList(8);
		voices = new AudioDecoder[128];
		tuning = new short[128];
		attackLevels = new byte[128];
		releaseLevels = new byte[128];
		stages = new Envelope[128];
		sustainLevels = new byte[128];
		keyFlags = new int[128];
		PacketBuffer buf = new PacketBuffer(data);
		// position is stored encoded; += 228932457 advances it by one byte
		int sectionLen;
		// Counts the length of the zero-terminated run list that starts at the current position.
		for(sectionLen = 0; buf.data[-661977895 * buf.position + sectionLen] != 0; ++sectionLen) {}
		byte[] sec1 = new byte[sectionLen];
		for(int idx = 0; idx < sectionLen; ++idx) {
			sec1[idx] = buf.readByte();
		}
		buf.position += 228932457;
		// pos1 is the plain offset of a block of sectionLen + 1 bytes that is skipped now and read
		// later for sustainLevels.
		int pos1 = buf.position * -661977895;
		buf.position += 228932457 * (sectionLen + 1);
		for(sectionLen = 0; buf.data[-661977895 * buf.position + sectionLen] != 0; ++sectionLen) {}
		byte[] sec2 = new byte[sectionLen];
		for(int idx = 0; idx < sectionLen; ++idx) {
			sec2[idx] = buf.readByte();
		}
		buf.position += 228932457;
		// pos2 marks a block that is skipped the same way and read later for releaseLevels.
		int pos2 = buf.position * -661977895;
		buf.position += 228932457 * (sectionLen + 1);
		for(sectionLen = 0; buf.data[sectionLen + -661977895 * buf.position] != 0; ++sectionLen) {}
		byte[] sec3 = new byte[sectionLen];
		for(int idx = 0; idx < sectionLen; ++idx) {
			sec3[idx] = buf.readByte();
		}
		buf.position += 228932457;
		// Maps each run in sec3 to an envelope stage. Slot 0 stays 0, and the extra slot keeps the
		// lookup in range after sec3 runs out.
		byte[] stageSections = new byte[1 + sectionLen];
		int stageCount = 1;
		if(stageSections.length > 1) {
			stageSections[1] = 1;
			int prevVal = 1;
			stageCount = 2;
			for(int slot = 2; slot < stageSections.length; ++slot) {
				// A 0 byte opens a new stage. A nonzero byte names an existing stage, and values
				// up to the previous stage are shifted down by one so the previous stage cannot
				// repeat; with previous 2, byte 1 gives stage 0 and byte 2 gives stage 1.
				int curVal = buf.readUnsignedByte();
				if(curVal == 0) {
					prevVal = stageCount++;
				} else {
					if(curVal <= prevVal) {
						--curVal;
					}
					prevVal = curVal;
				}
				stageSections[slot] = (byte)prevVal;
			}
		}
		// Each stage reads two pair counts; levelsB gets one extra pair whose second byte starts
		// at 64.
		Envelope[] envSlots = new Envelope[stageCount];
		for(int idx = 0; idx < stageCount; ++idx) {
			Envelope env = new Envelope(0);
			envSlots[idx] = env;
			int count1 = buf.readUnsignedByte();
			if(count1 > 0) {
				env.levelsA = new byte[2 * count1];
			}
			count1 = buf.readUnsignedByte();
			if(count1 > 0) {
				env.levelsB = new byte[2 + 2 * count1];
				((byte[]) env.levelsB)[1] = 64;
			}
		}
		// These are two optional lists of count pairs, later applied across keys to attackLevels
		// and to releaseLevels.
		int vibDepthCount = buf.readUnsignedByte();
		byte[] vibDepth = null;
		if(vibDepthCount > 0) {
			vibDepth = new byte[2 * vibDepthCount];
		}
		vibDepthCount = buf.readUnsignedByte();
		byte[] vibDepthTemp = null;
		if(vibDepthCount > 0) {
			vibDepthTemp = new byte[2 * vibDepthCount];
		}
		int tuningCount = 0;
		// These run lengths are shared by keyFlags and attackLevels.
		for(; buf.data[tuningCount + -661977895 * buf.position] != 0; ++tuningCount) {}
		byte[] tuningSections = new byte[tuningCount];
		for(int idx = 0; idx < tuningCount; ++idx) {
			tuningSections[idx] = buf.readByte();
		}
		buf.position += 228932457;
		vibDepthCount = 0;
		// The low byte of tuning is the running sum of 128 bytes. The next 128 bytes are summed
		// again and added shifted left by 8, and the sums wrap in the short.
		for(int idx = 0; idx < 128; ++idx) {
			vibDepthCount += buf.readUnsignedByte();
			tuning[idx] = (short)vibDepthCount;
		}
		vibDepthCount = 0;
		for(int idx = 0; idx < 128; ++idx) {
			vibDepthCount += buf.readUnsignedByte();
			tuning[idx] += (short)(vibDepthCount << 8);
		}
		vibDepthCount = 0;
		int remaining = 0;
		int tuningIdx = 0;
		for(int idx = 0; idx < 128; ++idx) {
			if(remaining == 0) {
				if(tuningIdx < tuningCount) {
					remaining = tuningSections[tuningIdx++];
				} else {
					remaining = -1;
				}
				// One varint is read per run. After the run list ends, remaining goes negative and
				// never returns to 0, so the last id fills the rest of the keys.
				vibDepthCount = buf.readVarint();
			}
			// Adds 0x8000 when bit 1 of id - 1 is set; for example, id 3 gives 2 & 2 = 2, and 2 <<
			// 14 = 0x8000.
			tuning[idx] += (short)((2 & -1 + vibDepthCount) << 14);
			keyFlags[idx] = vibDepthCount;
			--remaining;
		}
		vibDepthCount = 0;
		remaining = 0;
		tuningIdx = 0;
		for(int idx = 0; idx < 128; ++idx) {
			// Only keys with a nonzero id consume run lengths or values, here and in the next two
			// passes.
			if(keyFlags[idx] != 0) {
				if(remaining == 0) {
					if(tuningIdx < sec1.length) {
						remaining = sec1[tuningIdx++];
					} else {
						remaining = -1;
					}
					// Values come from the block reserved at pos1 and are stored one higher.
					vibDepthCount = buf.data[pos1++] - 1;
				}
				sustainLevels[idx] = (byte)vibDepthCount;
				--remaining;
			}
		}
		vibDepthCount = 0;
		remaining = 0;
		tuningIdx = 0;
		for(int idx = 0; idx < 128; ++idx) {
			if(keyFlags[idx] != 0) {
				if(remaining == 0) {
					if(tuningIdx < sec2.length) {
						remaining = sec2[tuningIdx++];
					} else {
						remaining = -1;
					}
					// Addition binds before <<, so byte 16 gives (16 + 16) << 2 = 128.
					vibDepthCount = buf.data[pos2++] + 16 << 2;
				}
				releaseLevels[idx] = (byte)vibDepthCount;
				--remaining;
			}
		}
		vibDepthCount = 0;
		remaining = 0;
		tuningIdx = 0;
		Envelope env = null;
		for(int idx = 0; idx < 128; ++idx) {
			if(keyFlags[idx] != 0) {
				if(remaining == 0) {
					// The stage is looked up before tuningIdx advances, so run n uses
					// stageSections[n]. Once sec3 is exhausted, the index stays at sec3.length,
					// which is the extra slot.
					env = envSlots[stageSections[tuningIdx]];
					if(tuningIdx < sec3.length) {
						remaining = sec3[tuningIdx++];
					} else {
						remaining = -1;
					}
				}
				stages[idx] = env;
				--remaining;
			}
		}
		vibDepthCount = 0;
		remaining = 0;
		tuningIdx = 0;
		for(int idx = 0; idx < 128; ++idx) {
			if(remaining == 0) {
				if(tuningIdx < tuningCount) {
					remaining = tuningSections[tuningIdx++];
				} else {
					remaining = -1;
				}
				// A level byte is read only when the run's first key has a positive id; otherwise
				// the previous level carries over. Stored levels are one lower.
				if(keyFlags[idx] > 0) {
					vibDepthCount = buf.readUnsignedByte() + 1;
				}
			}
			attackLevels[idx] = (byte)vibDepthCount;
			--remaining;
		}
		// One byte is read and discarded.
		buf.readUnsignedByte();
		// Fills the odd slots. In levelsB, slot 1 keeps 64 and the last odd slot keeps 0.
		for(int idx = 0; idx < stageCount; ++idx) {
			env = envSlots[idx];
			if(env.levelsA != null) {
				for(int i = 1; i < ((byte[]) env.levelsA).length; i += 2) {
					((byte[]) env.levelsA)[i] = buf.readByte();
				}
			}
			if(env.levelsB != null) {
				for(int i = 3; i < ((byte[]) env.levelsB).length - 2; i += 2) {
					((byte[]) env.levelsB)[i] = buf.readByte();
				}
			}
		}
		if(vibDepth != null) {
			for(int i = 1; i < vibDepth.length; i += 2) {
				vibDepth[i] = buf.readByte();
			}
		}
		if(vibDepthTemp != null) {
			for(int i = 1; i < vibDepthTemp.length; i += 2) {
				vibDepthTemp[i] = buf.readByte();
			}
		}
		// Even slots are positions stored as delta minus one, so each rises by at least 1; slot 0
		// stays 0.
		for(int idx = 0; idx < stageCount; ++idx) {
			env = envSlots[idx];
			if(env.levelsB != null) {
				int accum = 0;
				for(int i = 2; i < ((byte[]) env.levelsB).length; i += 2) {
					accum += buf.readUnsignedByte();
					accum += 1;
					((byte[]) env.levelsB)[i] = (byte)accum;
				}
			}
		}
		for(int idx = 0; idx < stageCount; ++idx) {
			env = envSlots[idx];
			if(env.levelsA != null) {
				int accum = 0;
				for(int i = 2; i < ((byte[]) env.levelsA).length; i += 2) {
					accum += buf.readUnsignedByte();
					accum += 1;
					((byte[]) env.levelsA)[i] = (byte)accum;
				}
			}
		}
		if(vibDepth != null) {
			// Unlike the envelope positions, the first position is taken as read, without the +1.
			int accum = buf.readUnsignedByte();
			vibDepth[0] = (byte)accum;
			for(int i = 2; i < vibDepth.length; i += 2) {
				accum += buf.readUnsignedByte();
				accum += 1;
				vibDepth[i] = (byte)accum;
			}
			// Scales attackLevels by a piecewise-linear curve over keys: the first slope holds
			// before the first position, slopes are interpolated between positions, and the last
			// slope holds after. Slope 64 keeps a level; level 100 with slope 32 gives (3200 + 32)
			// >> 6 = 50.
			int prevEnd = vibDepth[0];
			int prevSlope = vibDepth[1];
			for(int idx = 0; idx < prevEnd; ++idx) {
				attackLevels[idx] = (byte)((prevSlope * attackLevels[idx] + 32) >> 6);
			}
			for(int envIdx = 2; envIdx < vibDepth.length; envIdx += 2) {
				int nextEnd = vibDepth[envIdx];
				int nextSlope = vibDepth[envIdx + 1];
				// slopeDiff starts at span * prevSlope plus half the span for rounding, and grows
				// by the slope difference per key. For slope 64 to 0 over span 4, the sums 258,
				// 194, 130, 66 give 64, 48, 32, 16.
				int span = nextEnd - prevEnd;
				int slopeDiff = span * prevSlope;
				slopeDiff += span / 2;
				for(int idx = prevEnd; idx < nextEnd; ++idx) {
					// Adding and then subtracting the sign bit makes negative sums divide downward
					// instead of toward zero.
					int divisor = slopeDiff >>> 31;
					int level = (divisor + slopeDiff) / span - divisor;
					attackLevels[idx] = (byte)((level * attackLevels[idx] + 32) >> 6);
					slopeDiff += nextSlope - prevSlope;
				}
				prevSlope = nextSlope;
				prevEnd = nextEnd;
			}
			for(int idx = prevEnd; idx < 128; ++idx) {
				attackLevels[idx] = (byte)((prevSlope * attackLevels[idx] + 32) >> 6);
			}
		}
		if(vibDepthTemp != null) {
			int accum = buf.readUnsignedByte();
			vibDepthTemp[0] = (byte)accum;
			for(int i = 2; i < vibDepthTemp.length; i += 2) {
				accum += buf.readUnsignedByte();
				accum += 1;
				vibDepthTemp[i] = (byte)accum;
			}
			int prevEnd = vibDepthTemp[0];
			// Here the slopes are doubled and added to releaseLevels read as unsigned, and each
			// result is clamped to 0..128.
			int prevSlope = vibDepthTemp[1] << 1;
			for(int idx = 0; idx < prevEnd; ++idx) {
				int value = releaseLevels[idx] & 255;
				value += prevSlope;
				if(value < 0) {
					value = 0;
				}
				if(value > 128) {
					value = 128;
				}
				releaseLevels[idx] = (byte)value;
			}
			for(int envIdx = 2; envIdx < vibDepthTemp.length; envIdx += 2) {
				int nextEnd = vibDepthTemp[envIdx];
				int nextSlope = vibDepthTemp[envIdx + 1] << 1;
				int span = nextEnd - prevEnd;
				int slopeDiff = span * prevSlope;
				slopeDiff += span / 2;
				for(int idx = prevEnd; idx < nextEnd; ++idx) {
					int divisor = slopeDiff >>> 31;
					int level = (divisor + slopeDiff) / span - divisor;
					int value = releaseLevels[idx] & 255;
					value += level;
					if(value < 0) {
						value = 0;
					}
					if(value > 128) {
						value = 128;
					}
					releaseLevels[idx] = (byte)value;
					slopeDiff += nextSlope - prevSlope;
				}
				prevSlope = nextSlope;
				prevEnd = nextEnd;
			}
			for(int idx = prevEnd; idx < 128; ++idx) {
				int value = releaseLevels[idx] & 255;
				value += prevSlope;
				if(value < 0) {
					value = 0;
				}
				if(value > 128) {
					value = 128;
				}
				releaseLevels[idx] = (byte)value;
			}
		}
		// Trailing per-stage fields: a delay byte, then one discarded byte per present part, a
		// loop count, a repeat byte when loopCount is positive, and a discarded byte when repeat
		// is positive.
		for(int idx = 0; idx < stageCount; ++idx) {
			envSlots[idx].delay = buf.readUnsignedByte();
		}
		for(int idx = 0; idx < stageCount; ++idx) {
			env = envSlots[idx];
			if(env.levelsA != null) {
				buf.readUnsignedByte();
			}
			if(env.levelsB != null) {
				buf.readUnsignedByte();
			}
			if(env.delay > 0) {
				buf.readUnsignedByte();
			}
		}
		for(int idx = 0; idx < stageCount; ++idx) {
			envSlots[idx].loopCount = buf.readUnsignedByte();
		}
		for(int idx = 0; idx < stageCount; ++idx) {
			env = envSlots[idx];
			if(env.loopCount > 0) {
				env.repeat = buf.readUnsignedByte();
			}
		}
		for(int idx = 0; idx < stageCount; ++idx) {
			env = envSlots[idx];
			if(env.repeat > 0) {
				buf.readUnsignedByte();
			}
		}
	}

	/**
	 * Returns true only if every load it attempts yields a voice with state. Keys whose load fails
	 * keep their id, so a later call retries them.
	 */
	public final boolean assignVoices(CompositeScope siteScope, BitSet mask) {
		boolean loaded = true;
		AudioDecoder voice = new AudioDecoder();
		int prevId = 0;
		// Walks the mask one run of set bits at a time.
		int key = mask.nextSetBit(0);
		while(key != -1) {
			int end = mask.nextClearBit(key);
			int k = key;
			while(k < end) {
				if(mask.get(k)) {
					int id = keyFlags[k];
					if(id != 0) {
						// prevId starts at 0, so the first nonzero id always loads and the initial
						// voice is replaced before any use. Consecutive keys with the same id
						// share one load.
						if(prevId != id) {
							prevId = id;
							id -= 1;
							// After subtracting 1, bit 0 picks the source: even values load a
							// sound from second and wrap it, and odd values fetch audio from
							// third. Shifting right by 2 selects the group; for example, ids 5 and
							// 6 both map to group 1.
							if((id & 1) == 0) {
								id >>= 2;
								SoundSource archive;
								// A single-group archive is addressed as (0, id). Otherwise a
								// group with two entries uses entry 1 and a group with one entry
								// uses entry 0; any other count throws.
								if(((Archive) siteScope.second).count == 1) {
									archive = siteScope.loadSound(0, id);
								} else if((((Archive) siteScope.second).getCount(id) - 1) == 1) {
									archive = siteScope.loadSound(id, 1);
								} else if((((Archive) siteScope.second).getCount(id) - 1) == 0) {
									archive = siteScope.loadSound(id, 0);
								} else {
									throw new RuntimeException();
								}
								voice = new AudioDecoder(archive);
							} else {
								id >>= 2;
								if(((Archive) siteScope.third).count == 1) {
									voice = siteScope.getAudio(0, id);
								} else if(((Archive) siteScope.third).getCount(id) == 1) {
									voice = siteScope.getAudio(id, 0);
								} else {
									throw new RuntimeException();
								}
							}
							// A null state marks this load as not ready, which makes the call
							// return false.
							if(voice.state == null) {
								loaded = false;
							} else {
								pendingVoices.add(pendingVoices.size(), voice);
							}
						}
						// A key is filled only when the current voice has state, and its id is
						// then cleared so later calls skip it.
						if(voice.state != null) {
							voices[k] = voice;
							keyFlags[k] = 0;
						}
					}
				}
				++k;
			}
			key = mask.nextSetBit(end);
		}
		return loaded;
	}
}
