/*
 * Reads one Vorbis codebook in the constructor. It takes code lengths (ordered runs, or per entry
 * with optional unused entries), then builds the decoding tree from those lengths. If the book has
 * a lookup table, it also expands the multiplicands into one float vector per entry. After
 * construction, readIndex walks links bit by bit to turn one code into an entry number, and
 * samples gives that entry's vector.
 */
package codec;

import app.core.CompositeScope;
import app.render.BitReader;
import app.render.PackedModel;

/**
 * A Vorbis codebook read from the setup data: a Huffman tree over the entries and, when the book
 * has a lookup table, the vector of floats that each entry stands for.
 */
public final class Codebook {
	/** Values per entry (the vector dimension). */
	public int length;
	/**
	 * Number of entries in the book.
	 */
	public int entries;
	/** Code length of each entry in bits, 0 for an unused entry. */
	public int[] lengths;
	/** Decoding tree: a 0 bit steps to node + 1, a 1 bit follows links[node]; a leaf holds ~entry. */
	public int[] links;
	/** The float vector of each entry (float[entries][length]), or null without a lookup table. */
	public Object samples;

	/** Reads one codebook from the setup data. */
	public Codebook(BitReader reader) {
		// Skips the 24-bit sync pattern at the start of the codebook.
		reader.readBits(24);
		this.length = reader.readBits(16);
		this.entries = reader.readBits(24);
		this.lengths = new int[this.entries];
		boolean ordered = reader.readBit() != 0;
		if (ordered) {
			int entry = 0;
			// In ordered mode, lengths rise by one per run, starting from this value.
			int codeLength = reader.readBits(5) + 1;
			while (entry < this.entries) {
				// Each run count takes just enough bits for the entries still left. For example,
				// with 5 entries left it takes ilog(5) = 3 bits.
				int count = reader.readBits(ilog(this.entries - entry));
				for (int i = 0; i < count; i++) {
					this.lengths[entry++] = codeLength;
				}
				codeLength++;
			}
		} else {
			boolean sparse = reader.readBit() != 0;
			for (int entry = 0; entry < this.entries; entry++) {
				// In sparse mode a 0 flag bit marks an unused entry, which gets length 0 and no
				// code.
				if (sparse && reader.readBit() == 0) {
					this.lengths[entry] = 0;
				} else {
					this.lengths[entry] = reader.readBits(5) + 1;
				}
			}
		}
		// Must run before the lookup table is read, since it uses only the lengths.
		buildTree();
		int lookupType = reader.readBits(4);
		if (lookupType > 0) {
			float minimum = PackedModel.unpackFloat(reader.readBits(32));
			float delta = PackedModel.unpackFloat(reader.readBits(32));
			int valueBits = reader.readBits(4) + 1;
			boolean sequence = reader.readBit() != 0;
			// Type 1 stores values per dimension and shares them across entries; otherwise every
			// entry stores its own. For example, 16 entries of dimension 2 give 4 values under
			// type 1, or 32 under type 2.
			int valueCount = lookupType == 1 ? lookup1Values(this.entries, this.length) : this.entries * this.length;
			int[] multiplicands = new int[valueCount];
			for (int i = 0; i < valueCount; i++) {
				multiplicands[i] = reader.readBits(valueBits);
			}
			float[][] vectors = new float[this.entries][this.length];
			for (int entry = 0; entry < this.entries; entry++) {
				float last = 0.0F;
				int divisor = 1;
				for (int d = 0; d < this.length; d++) {
					// Under type 1 each dimension picks one base-valueCount digit of the entry.
					// With valueCount 4, entry 6 takes offset 6 % 4 = 2 for d 0 and 6 / 4 % 4 = 1
					// for d 1.
					int offset = lookupType == 1 ? entry / divisor % valueCount : entry * this.length + d;
					float value = multiplicands[offset] * delta + minimum + last;
					vectors[entry][d] = value;
					// In sequence mode each value also adds the one before it, so the vector
					// accumulates.
					if (sequence) {
						last = value;
					}
					// The divisor only matters for type 1.
					divisor *= valueCount;
				}
			}
			this.samples = vectors;
		}
	}

	/** Number of bits needed to hold value (0 for 0). */
	public static int ilog(int value) {
		int bits = 0;
		while (value > 0) {
			bits++;
			value >>>= 1;
		}
		return bits;
	}

	/** The greatest n whose dimensions-th power does not exceed entries. */
	public static int lookup1Values(int entries, int dimensions) {
		// The floating-point root can land one off, so the two loops below correct n both ways.
		// For example, 16 entries of dimension 2 give 4.
		int n = (int) Math.floor(Math.pow(entries, 1.0 / dimensions));
		while (Math.pow(n + 1, dimensions) <= entries) {
			n++;
		}
		while (n > 0 && Math.pow(n, dimensions) > entries) {
			n--;
		}
		return n;
	}

	/**
	 * Assigns canonical codes in entry order and builds the decoding tree, with the client's own
	 * Huffman builder (CompositeScope's code-length constructor).
	 */
	private void buildTree() {
		byte[] bitLengths = new byte[this.entries];
		for (int entry = 0; entry < this.entries; entry++) {
			bitLengths[entry] = (byte) this.lengths[entry];
		}
		// The builder's third field is the links table that readIndex walks.
		this.links = (int[]) new CompositeScope(bitLengths).third;
	}

	/** Reads one Huffman code and returns its entry number. */
	public int readIndex(BitReader reader) {
		int node = 0;
		// A negative link marks a leaf, so the walk stops there.
		while (this.links[node] >= 0) {
			node = reader.readBit() != 0 ? this.links[node] : node + 1;
		}
		// A leaf stores ~entry. For example, a link of -4 returns entry 3.
		return ~this.links[node];
	}
}
