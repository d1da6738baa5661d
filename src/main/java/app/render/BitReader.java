/*
 * Keeps a byte index and a bit offset into data; readBit and readBits both advance them, so calls
 * to the two can be mixed.
 */
package app.render;

/**
 * Reads bit fields from a byte array, lowest bit of each byte first, as the audio packets are
 * packed.
 */
public final class BitReader {
	public byte[] data;
	/** Index of the byte being read. */
	public int bytePos;
	/** Next bit of that byte, 0 to 7. */
	public int bitPos;

	public BitReader() {
	}

	/** Reads one bit. */
	public int readBit() {
		int bit = this.data[this.bytePos] >> this.bitPos & 1;
		this.bitPos++;
		// When bitPos reaches 8, this moves to the next byte, and the mask sets bitPos back to 0.
		this.bytePos += this.bitPos >> 3;
		this.bitPos &= 7;
		return bit;
	}

	/** Reads count bits, 0 to 32, as an unsigned value whose first bit read is the lowest. */
	public int readBits(int count) {
		int value = 0;
		int shift = 0;
		while (count >= 8 - this.bitPos) {
			int take = 8 - this.bitPos;
			// Reading 5 bits at bitPos 6 takes the top 2 bits of this byte as bits 0 and 1, then 3
			// bits of the next byte as bits 2 to 4.
			value |= (this.data[this.bytePos] >> this.bitPos & (1 << take) - 1) << shift;
			this.bitPos = 0;
			this.bytePos++;
			shift += take;
			count -= take;
		}
		if (count > 0) {
			value |= (this.data[this.bytePos] >> this.bitPos & (1 << count) - 1) << shift;
			this.bitPos += count;
		}
		return value;
	}
}
