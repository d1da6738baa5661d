/*
 * Builds Codebook objects from hand-packed setup bits read through a BitReader. One test checks
 * the order in which codewords are assigned; the other checks the vectors that lookup type 1
 * builds. The helper pack writes each {value, width} pair least significant bit first into a
 * 64-byte buffer, and reader wraps those bytes.
 */
package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.render.BitReader;
import org.junit.Test;

public class CodebookTest {

	/** Packs fields lowest bit first, as the setup data is packed. */
	private static byte[] pack(int[][] fields) {
		// 64 bytes hold 512 bits; the larger setup in these tests uses 161, and a longer field
		// list would index past the array.
		byte[] out = new byte[64];
		int bit = 0;
		for (int[] field : fields) {
			for (int i = 0; i < field[1]; i++, bit++) {
				if ((field[0] >>> i & 1) != 0) {
					// bit >> 3 picks the byte and bit & 7 the position within it; bit 10, for
					// example, sets mask 0x04 in byte 1.
					out[bit >> 3] |= (byte) (1 << (bit & 7));
				}
			}
		}
		return out;
	}

	private static BitReader reader(byte[] data) {
		BitReader reader = new BitReader();
		reader.data = data;
		return reader;
	}

	@Test
	public void assignsCanonicalCodesInEntryOrder() {
		// Sync, one dimension, three entries, unordered and dense, code lengths 1, 2, 2, no lookup.
		Codebook book = new Codebook(reader(pack(new int[][] {
				{0x564342, 24}, {1, 16}, {3, 24}, {0, 1}, {0, 1}, {0, 5}, {1, 5}, {1, 5}, {0, 4}})));
		// Codes 0, 10 and 11, read first bit first: 1,1 then 0 then 1,0.
		BitReader packets = reader(pack(new int[][] {{1, 1}, {1, 1}, {0, 1}, {1, 1}, {0, 1}}));
		// The three reads share one reader, so each starts where the last code ended; the order of
		// the assertions matters.
		assertEquals(2, book.readIndex(packets));
		assertEquals(0, book.readIndex(packets));
		assertEquals(1, book.readIndex(packets));
	}

	@Test
	public void lookupType1BuildsEachEntrysVectorFromItsDigits() {
		// Four entries of two values from a lattice of two values: 0 and 1 (minimum 0, delta 1).
		int zero = 788 << 21;
		int one = 788 << 21 | 1;
		Codebook book = new Codebook(reader(pack(new int[][] {
				{0, 24}, {2, 16}, {4, 24}, {0, 1}, {0, 1}, {1, 5}, {1, 5}, {1, 5}, {1, 5},
				{1, 4}, {zero, 32}, {one, 32}, {0, 4}, {0, 1}, {0, 1}, {1, 1}})));
		float[][] vectors = (float[][]) book.samples;
		// Entry n's vector holds n's base-2 digits, lowest digit first: entry 1 gives {1, 0} and
		// entry 2 gives {0, 1}.
		assertArrayEquals(new float[] {0, 0}, vectors[0], 0);
		assertArrayEquals(new float[] {1, 0}, vectors[1], 0);
		assertArrayEquals(new float[] {0, 1}, vectors[2], 0);
		assertArrayEquals(new float[] {1, 1}, vectors[3], 0);
	}
}
