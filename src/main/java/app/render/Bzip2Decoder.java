/*
 * Decompresses bzip2 block data into a caller-supplied byte array, reusing one static Bzip2State
 * whose tables are allocated once. readBits pulls bits most-significant first from state.input.
 * For each block, decompress reads the byte bitmap, selectors and code lengths, and builds
 * per-group tables through Huffman.hbCreateDecodeTables. It then undoes the Huffman, move-to-front
 * and run stages into the shared Camera.blockTt, inverts the Burrows–Wheeler transform, and
 * expands byte runs while copying into state.output. Because the tables and Camera.blockTt are
 * shared, callers set up the state and serialise on it, as PropertyStore.decode does.
 */
package app.render;

public abstract class Bzip2Decoder {
	// bzip2 block decompressor; all working tables live in one shared state that callers lock on.

	public static final Bzip2State state;

	static {
		// Sizes follow the format limits: up to 6 Huffman groups of 258 symbols (256 byte values
		// plus two run symbols) and up to 18002 selectors. The 4096 move-to-front slots let the
		// 256-entry list slide toward index 0 before it must be repacked.
		Bzip2State initial = new Bzip2State();
		initial.tally = new int[256];
		initial.cumulative = new int[257];
		initial.inUse = new boolean[256];
		initial.inUse16 = new boolean[16];
		initial.seqToUnseq = new byte[256];
		initial.mtfList = new byte[4096];
		initial.mtfBase = new int[16];
		initial.lens = new byte[6][258];
		initial.limit = new int[6][258];
		initial.base = new int[6][258];
		initial.perm = new int[6][258];
		initial.minLens = new int[6];
		initial.selector = new byte[18002];
		initial.selectorMtf = new byte[18002];
		initial.inputPos = 0;
		initial.outPos = 0;
		state = initial;
	}

	/**
	 * Returns the next count bits as an unsigned value, refilling bitBuffer one whole byte at a
	 * time from input[inputPos]. Older bits stay high in bitBuffer and are masked off, so count
	 * must stay well under 32; the largest request here is a 20-bit code length.
	 */
	public static int readBits(int count, Bzip2State state) {
		while (state.bitCount < count) {
			state.bitBuffer = state.bitBuffer << 8 | state.input[state.inputPos] & 0xFF;
			state.bitCount += 8;
			++state.inputPos;
		}
		// Example: with bitCount 3 and count 5, one byte is loaded and bitCount becomes 11. The
		// value is the buffer shifted right 6 and masked with 31, and 6 bits remain.
		int value = state.bitBuffer >> state.bitCount - count & (1 << count) - 1;
		state.bitCount -= count;
		return value;
	}

	/**
	 * Expects input, inputPos, output, outPos, outRemaining and a zeroed bit buffer set by the
	 * caller. Blocks are consumed until the end-of-stream marker or until outRemaining reaches
	 * zero, and any value outside the limits checked below throws RuntimeException.
	 */
	public static void decompress(Bzip2State state) {
		byte[] selectorMtf = state.selectorMtf;
		byte[][] lens = state.lens;
		byte[] seqToUnseq = state.seqToUnseq;
		boolean[] inUse = state.inUse;
		boolean[] inUse16 = state.inUse16;
		int[] cumulative = state.cumulative;
		int[] tally = state.tally;
		int[] minLens = state.minLens;
		int[][] perm = state.perm;
		int[][] base = state.base;
		int[][] limit = state.limit;
		byte[] selector = state.selector;
		int[] mtfBase = state.mtfBase;
		byte[] mtfList = state.mtfList;
		// Created once and shared through Camera; its 100000 entries cap a block at 100000 bytes.
		// Each entry keeps a byte in its low 8 bits and a link in the upper bits.
		if (Camera.blockTt == null) {
			Camera.blockTt = new int[100000];
		}

		// a first header byte of 23 (0x17) marks the end of the stream
		while ((byte) readBits(8, state) != 23) {
			// rest of the block magic, the block CRC and the randomised flag
			readBits(8, state);
			readBits(8, state);
			readBits(8, state);
			readBits(8, state);
			readBits(8, state);
			readBits(8, state);
			readBits(8, state);
			readBits(8, state);
			readBits(8, state);
			readBits(1, state);
			// origPtr, the row of the original data among the sorted rotations, is 24 bits read as
			// three big-endian bytes.
			state.origPtr = 0;
			byte next = (byte) readBits(8, state);
			state.origPtr = state.origPtr << 8 | next & 255;
			next = (byte) readBits(8, state);
			state.origPtr = state.origPtr << 8 | next & 255;
			next = (byte) readBits(8, state);
			state.origPtr = state.origPtr << 8 | next & 255;

			// Byte usage is a two-level bitmap: one bit per range of 16 byte values, then 16 bits
			// for each range marked present.
			for (int i = 0; i < 16; ++i) {
				if ((byte) readBits(1, state) == 1) {
					inUse16[i] = true;
				} else {
					inUse16[i] = false;
				}
			}

			for (int i = 0; i < 256; ++i) {
				inUse[i] = false;
			}

			for (int i = 0; i < 16; ++i) {
				if (inUse16[i]) {
					for (int j = 0; j < 16; ++j) {
						if ((byte) readBits(1, state) == 1) {
							inUse[i * 16 + j] = true;
						}
					}
				}
			}

			state.nInUse = 0;

			// Packs the used byte values in ascending order, so MTF values index only bytes that
			// occur; nInUse is their count.
			for (int i = 0; i < 256; ++i) {
				if (inUse[i]) {
					seqToUnseq[state.nInUse] = (byte) i;
					++state.nInUse;
				}
			}

			// Two run symbols, nInUse - 1 MTF positions and one end-of-block symbol give nInUse +
			// 2 symbols; the highest one ends the block.
			int alphaSize = state.nInUse + 2;
			int groupCount = readBits(3, state);
			if (groupCount < 1 || groupCount > lens.length) {
				throw new RuntimeException();
			}
			int selectorCount = readBits(15, state);
			if (selectorCount < 1 || selectorCount > selector.length) {
				throw new RuntimeException();
			}

			// Each selector is a unary count of 1 bits ended by a 0; a count reaching groupCount
			// is rejected.
			for (int i = 0; i < selectorCount; ++i) {
				int run = 0;
				while ((byte) readBits(1, state) != 0) {
					++run;
					if (run >= groupCount) {
						throw new RuntimeException();
					}
				}
				selectorMtf[i] = (byte) run;
			}

			byte[] groupOrder = new byte[6];

			for (byte group = 0; group < groupCount; ++group) {
				groupOrder[group] = group;
			}

			// Selectors are move-to-front coded over group numbers: index k takes groupOrder[k],
			// shifts the first k entries down and puts it first. Example: order 0,1,2 with index 2
			// yields group 2 and order 2,0,1.
			for (int i = 0; i < selectorCount; ++i) {
				byte index = selectorMtf[i];
				byte group = groupOrder[index];

				for (; index > 0; --index) {
					groupOrder[index] = groupOrder[index - 1];
				}

				groupOrder[0] = group;
				selector[i] = group;
			}

			// Delta coded: a 5-bit start, then per symbol bit pairs where 10 adds one and 11
			// subtracts one, ended by a 0. The length carries into the next symbol and must stay
			// in 1..20.
			for (int group = 0; group < groupCount; ++group) {
				int length = readBits(5, state);

				for (int symbol = 0; symbol < alphaSize; ++symbol) {
					while ((byte) readBits(1, state) != 0) {
						if ((byte) readBits(1, state) == 0) {
							++length;
						} else {
							--length;
						}
					}
					if (length < 1 || length > 20) {
						throw new RuntimeException();
					}
					lens[group][symbol] = (byte) length;
				}
			}

			for (int group = 0; group < groupCount; ++group) {
				byte minLen = 32;
				byte maxLen = 0;

				for (int symbol = 0; symbol < alphaSize; ++symbol) {
					byte length = lens[group][symbol];
					if (length > maxLen) {
						maxLen = length;
					}

					if (length < minLen) {
						minLen = length;
					}
				}

				Bzip2Decoder.Huffman.hbCreateDecodeTables(limit[group], base[group], perm[group], lens[group], minLen, maxLen, alphaSize);
				minLens[group] = minLen;
			}

			int endOfBlock = state.nInUse + 1;

			for (int i = 0; i <= 255; ++i) {
				tally[i] = 0;
			}

			// The list starts as the identity 0..255 in the last 256 slots, split into 16 rows of
			// 16 whose starts are kept in mtfBase; row 0 begins at 3840.
			int slot = 4095;
			for (int row = 15; row >= 0; --row) {
				for (int column = 15; column >= 0; --column) {
					mtfList[slot] = (byte) (row * 16 + column);
					--slot;
				}

				mtfBase[row] = slot + 1;
			}

			byte currentGroup = selector[0];
			int groupMinLen = minLens[currentGroup];
			int[] groupLimit = limit[currentGroup];
			int[] groupPerm = perm[currentGroup];
			int[] groupBase = base[currentGroup];
			int code = readBits(groupMinLen, state);
			int codeLen;

			// Canonical decoding: start at the group's shortest length and append one bit while
			// the code exceeds the largest code of the current length.
			for (codeLen = groupMinLen; code > groupLimit[codeLen]; ++codeLen, code = code << 1 | (byte) readBits(1, state)) {
			}

			int symbol = groupPerm[code - groupBase[codeLen]];
			int selectorIndex = 0;
			// Each selector covers 50 symbols; one was just read, so 49 remain.
			int groupRemaining = 49;
			int count = 0;

			while (endOfBlock != symbol) {
				// symbols 0 and 1 (RUNA/RUNB) encode runs, everything else is an MTF index
				if (symbol != 0 && symbol != 1) {
					byte value;
					// symbol - 1 is the MTF position. For positions of 16 or more, the chosen row
					// closes the gap and moves its start up one. Each earlier row passes its last
					// entry to the start of the row after it, and row 0 takes the value in the
					// slot before its start.
					if (--symbol >= 16) {
						int row = symbol / 16;
						int column = symbol % 16;
						int slotIndex = mtfBase[row] + column;
						value = mtfList[slotIndex];

						while (slotIndex > mtfBase[row]) {
							mtfList[slotIndex] = mtfList[slotIndex - 1];
							--slotIndex;
						}

						++mtfBase[row];

						for (; row > 0; --row) {
							mtfList[--mtfBase[row]] = mtfList[mtfBase[row - 1] + 15];
						}

						int front = mtfBase[0] - 1;
						mtfBase[0] = front;
						mtfList[front] = value;
						// Once row 0 reaches slot 0, the list is copied back to the top of the
						// array in order and mtfBase is recomputed, so later moves again have room
						// below the front.
						if (front == 0) {
							int target = 4095;

							for (int i = 15; i >= 0; --i) {
								for (int j = 15; j >= 0; --j) {
									mtfList[target] = mtfList[mtfBase[i] + j];
									--target;
								}

								mtfBase[i] = target + 1;
							}
						}
					} else {
						// Positions under 16 lie in row 0, which is contiguous, so the entries
						// before the value shift up in steps of four, then one.
						int front = mtfBase[0];
						value = mtfList[symbol + front];

						for (; symbol > 3; symbol -= 4) {
							int at = symbol + front;
							mtfList[at] = mtfList[at - 1];
							mtfList[at - 1] = mtfList[at - 2];
							mtfList[at - 2] = mtfList[at - 3];
							mtfList[at - 3] = mtfList[at - 4];
						}

						for (; symbol > 0; --symbol) {
							mtfList[symbol + front] = mtfList[symbol + front - 1];
						}

						mtfList[front] = value;
					}

					// The MTF value is a packed index, so seqToUnseq gives the real byte; tally
					// counts each byte for the inverse transform.
					int decoded = seqToUnseq[value & 255] & 255;
					if (count >= Camera.blockTt.length) {
						throw new RuntimeException();
					}
					++tally[decoded];
					Camera.blockTt[count] = decoded;
					++count;
					// After 50 symbols the next selector picks new group tables; running out of
					// selectors rejects the block.
					if (groupRemaining == 0) {
						++selectorIndex;
						if (selectorIndex >= selectorCount) {
							throw new RuntimeException();
						}
						currentGroup = selector[selectorIndex];
						groupMinLen = minLens[currentGroup];
						groupLimit = limit[currentGroup];
						groupPerm = perm[currentGroup];
						groupBase = base[currentGroup];
						groupRemaining = 50;
					}

					--groupRemaining;
					code = readBits(groupMinLen, state);

					for (codeLen = groupMinLen; code > groupLimit[codeLen]; ++codeLen, code = code << 1 | (byte) readBits(1, state)) {
					}

					symbol = groupPerm[code - groupBase[codeLen]];
					continue;
				}

				// RUNA (0) and RUNB (1) form a bijective base-2 number: RUNA adds the weight, RUNB
				// adds twice it, and the weight doubles per symbol. Example: RUNA then RUNB gives
				// -1 + 1 + 4, plus 1 afterwards, so 5 copies.
				int runLength = -1;
				int weight = 1;
				do {
					if (symbol == 0) {
						runLength += weight;
					} else if (symbol == 1) {
						runLength += 2 * weight;
					}

					weight *= 2;
					if (runLength < 0 || runLength >= Camera.blockTt.length) {
						throw new RuntimeException();
					}
					if (groupRemaining == 0) {
						++selectorIndex;
						if (selectorIndex >= selectorCount) {
							throw new RuntimeException();
						}
						currentGroup = selector[selectorIndex];
						groupMinLen = minLens[currentGroup];
						groupLimit = limit[currentGroup];
						groupPerm = perm[currentGroup];
						groupBase = base[currentGroup];
						groupRemaining = 50;
					}

					--groupRemaining;
					code = readBits(groupMinLen, state);

					for (codeLen = groupMinLen; code > groupLimit[codeLen]; ++codeLen, code = code << 1 | (byte) readBits(1, state)) {
					}

					symbol = groupPerm[code - groupBase[codeLen]];
				} while (symbol == 0 || symbol == 1);

				++runLength;
				if (runLength > Camera.blockTt.length - count) {
					throw new RuntimeException();
				}
				// Runs repeat the byte at the front of the MTF list without moving it.
				int runByte = seqToUnseq[mtfList[mtfBase[0]] & 255] & 255;
				tally[runByte] += runLength;

				for (; runLength > 0; --runLength) {
					Camera.blockTt[count] = runByte;
					++count;
				}
			}

			state.runCount = 0;
			state.lastByte = 0;
			cumulative[0] = 0;

			// After the prefix sum, cumulative[c] is the number of block bytes below c, which is
			// the first sorted row starting with c.
			for (int i = 1; i <= 256; ++i) {
				cumulative[i] = tally[i - 1];
			}

			for (int i = 1; i <= 256; ++i) {
				cumulative[i] += cumulative[i - 1];
			}

			// Filling each byte's rows in order stores the source index in the upper 24 bits,
			// forming the inverse transform links; 100000 shifted by 8 still fits an int.
			for (int i = 0; i < count; ++i) {
				int[] tt = Camera.blockTt;
				int ch = tt[i] & 255;
				tt[cumulative[ch]] |= i << 8;
				++cumulative[ch];
			}

			if (state.origPtr < 0 || state.origPtr >= count) {
				throw new RuntimeException();
			}

			int[] tt = Camera.blockTt;
			// Decoding starts from origPtr's link. Each entry gives the next byte in its low 8
			// bits and the following link in the rest.
			int entry = tt[tt[state.origPtr] >> 8];
			byte nextByte = (byte) (entry & 255);
			int tPos = entry >> 8;
			state.nblock = count;
			byte outByte = state.lastByte;
			int runCount = state.runCount;
			byte[] output = state.output;
			int outPos = state.outPos;
			int outRemaining = state.outRemaining;
			// consumed counts bytes already fetched, starting at 1 for nextByte, and end is count
			// + 1, so position reaching end means the whole block has been fetched.
			int end = count + 1;
			int consumed = 1;

			// undo the initial run-length encoding while writing to the output
			drain:
			while (true) {
				int position;
				finished: {
					pendingByte: {
						// Pending repeats of outByte are flushed first; if the output fills, the
						// remainder stays in runCount.
						if (runCount > 0) {
							while (true) {
								if (outRemaining == 0) {
									position = consumed;
									break finished;
								}

								if (runCount == 1) {
									if (outRemaining == 0) {
										position = consumed;
										break pendingByte;
									}

									output[outPos] = outByte;
									++outPos;
									--outRemaining;
									break;
								}

								output[outPos] = outByte;
								--runCount;
								++outPos;
								--outRemaining;
							}
						}

						position = consumed;

						while (true) {
							if (position == end) {
								runCount = 0;
								break finished;
							}

							outByte = nextByte;
							int link = tt[tPos];
							byte following = (byte) link;
							tPos = link >> 8;
							consumed = position;
							position = consumed + 1;
							if (nextByte != following) {
								if (outRemaining == 0) {
									break;
								}

								output[outPos] = outByte;
								++outPos;
								--outRemaining;
								nextByte = following;
							} else {
								// Two, three or four equal bytes become a pending run in runCount,
								// written at the top of the next pass.
								if (position != end) {
									int secondLink = tt[tPos];
									byte second = (byte) secondLink;
									tPos = secondLink >> 8;
									int afterTwo = consumed + 2;
									if (afterTwo != end) {
										if (nextByte != second) {
											nextByte = second;
											consumed = afterTwo;
											runCount = 2;
										} else {
											int thirdLink = tt[tPos];
											byte third = (byte) thirdLink;
											tPos = thirdLink >> 8;
											int afterThree = consumed + 3;
											if (afterThree != end) {
												if (nextByte != third) {
													nextByte = third;
													consumed = afterThree;
													runCount = 3;
												} else {
													// four equal bytes: the following entry holds the extra repeat count
													int runEntry = tt[tPos];
													// runEntry's low byte is an extra repeat count,
													// 0..255, on top of the four bytes seen, and its
													// link leads past the run. Example: a count byte of
													// 3 gives runCount 7.
													int fifthLink = tt[runEntry >> 8];
													tPos = fifthLink >> 8;
													consumed += 5;
													nextByte = (byte) fifthLink;
													runCount = ((byte) runEntry & 255) + 4;
												}
											} else {
												consumed = afterThree;
												runCount = 3;
											}
										}

										continue drain;
									}

									consumed = afterTwo;
									runCount = 2;
									continue drain;
								}

								if (outRemaining == 0) {
									break;
								}

								output[outPos] = outByte;
								++outPos;
								--outRemaining;
							}
						}
					}

					// Reached when the output fills with outByte fetched but unwritten, so it
					// stays pending as one repeat.
					runCount = 1;
				}

				state.lastByte = outByte;
				state.runCount = runCount;
				Camera.blockTt = tt;
				state.output = output;
				state.outPos = outPos;
				state.outRemaining = outRemaining;
				// Locals are written back to the state. A fully fetched block with nothing pending
				// goes on to the next block header; otherwise the output is full and decoding
				// stops.
				if (position == state.nblock + 1 && runCount == 0) {
					break;
				}

				return;
			}
		}
	}

  static class Huffman {

    /**
     * Builds canonical tables: perm lists symbols by length then value, limit[n] is the largest
     * code of length n, and code - base[n] is its perm index. Example: lengths A=1, B=2, C=2 give
     * perm A,B,C, limit[1]=0, limit[2]=3 and base[2]=1, so code 0 is A, 10 is B and 11 is C.
     */
    static void hbCreateDecodeTables(int[] limit, int[] base, int[] perm, byte[] length, int minLen, int maxLen, int alphaSize) {
      int pp = 0;

      for (int i = minLen; i <= maxLen; ++i) {
        for (int j = 0; j < alphaSize; ++j) {
          if (length[j] == i) {
            perm[pp] = j;
            ++pp;
          }
        }
      }

      for (int i = 0; i < 23; ++i) {
        base[i] = 0;
      }

      for (int i = 0; i < alphaSize; ++i) {
        // base[n+1] counts codes of length n; the running sum then makes base[n] the number of
        // codes shorter than n.
        ++base[length[i] + 1];
      }

      for (int i = 1; i < 23; ++i) {
        base[i] += base[i - 1];
      }

      for (int i = 0; i < 23; ++i) {
        limit[i] = 0;
      }

      int vec = 0;

      // vec is the first code of the next length: add this length's count, record its last code,
      // then double for the extra bit.
      for (int i = minLen; i <= maxLen; ++i) {
        vec += base[i + 1] - base[i];
        limit[i] = vec - 1;
        vec <<= 1;
      }

      // Becomes the first code of length i minus the number of shorter symbols; base[minLen] stays
      // 0 because no symbol is shorter.
      for (int i = minLen + 1; i <= maxLen; ++i) {
        base[i] = (limit[i - 1] + 1 << 1) - base[i];
      }

    }
  }
}
