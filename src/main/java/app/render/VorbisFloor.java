/*
 * Decodes and applies a Vorbis type-1 floor. The constructor reads the setup once. decode reads
 * one packet's raw Y codes and returns them in an F1_2, with a flag saying whether the floor is in
 * use. apply then unwraps those codes into Y values and scales the spectrum by the resulting
 * curve, looking amplitudes up in the shared inverseDb table.
 */
package app.render;

import codec.Codebook;
import io.sentry.F1_2;

/**
 * A type-1 Vorbis floor: a piecewise-linear curve in the dB domain over a list of X positions,
 * whose Y values each audio packet codes with the setup's codebooks.
 */
public final class VorbisFloor {
	/** Linear amplitude for each of the 256 floor steps, 7/256 of a decade apart, ending at 1. */
	public static final float[] inverseDb = new float[256];
	/**
	 * The Y range for multipliers 1 to 4; Y times the multiplier indexes inverseDb and is clamped
	 * to 0 to 255.
	 */
	public static final int[] ranges = {256, 128, 86, 64};
	public int[] partitionClasses;
	public int[] classDimensions;
	public int[] classSubclasses;
	public int[] classMasterbooks;
	public int[][] subclassBooks;
	public int multiplier;
	public int[] xs;

	static {
		for (int i = 0; i < 256; i++) {
			// Index 255 gives 10^0 = 1, and index 0 gives 10^(-255 * 7 / 256), about 1.1e-7.
			inverseDb[i] = (float) Math.pow(10.0, (i - 255) * 7.0 / 256.0);
		}
	}

	/** Reads the floor's setup: its type, partition classes and X list. */
	public VorbisFloor(BitReader reader) {
		reader.readBits(16);
		int partitions = reader.readBits(5);
		this.partitionClasses = new int[partitions];
		int maxClass = -1;
		for (int i = 0; i < partitions; i++) {
			int c = reader.readBits(4);
			this.partitionClasses[i] = c;
			if (c > maxClass) {
				maxClass = c;
			}
		}
		this.classDimensions = new int[maxClass + 1];
		this.classSubclasses = new int[maxClass + 1];
		this.classMasterbooks = new int[maxClass + 1];
		this.subclassBooks = new int[maxClass + 1][];
		for (int c = 0; c <= maxClass; c++) {
			this.classDimensions[c] = reader.readBits(3) + 1;
			int subclasses = this.classSubclasses[c] = reader.readBits(2);
			if (subclasses != 0) {
				this.classMasterbooks[c] = reader.readBits(8);
			}
			// Each class has 2^subclasses books, each stored minus one, so a coded 0 becomes -1:
			// no book, which decode turns into a Y code of 0.
			int[] books = this.subclassBooks[c] = new int[1 << subclasses];
			for (int j = 0; j < books.length; j++) {
				books[j] = reader.readBits(8) - 1;
			}
		}
		this.multiplier = reader.readBits(2) + 1;
		int rangeBits = reader.readBits(4);
		int count = 2;
		for (int i = 0; i < partitions; i++) {
			count += this.classDimensions[this.partitionClasses[i]];
		}
		this.xs = new int[count];
		this.xs[0] = 0;
		// This is the right end point, for example 128 when rangeBits is 7; every X read
		// afterwards also fits in rangeBits bits.
		this.xs[1] = 1 << rangeBits;
		int n = 2;
		for (int i = 0; i < partitions; i++) {
			int dims = this.classDimensions[this.partitionClasses[i]];
			for (int j = 0; j < dims; j++) {
				this.xs[n++] = reader.readBits(rangeBits);
			}
		}
	}

	/** Reads one packet's floor Y values. A block without audio gives a result with a unset. */
	public F1_2 decode(BitReader reader, Codebook[] codebooks) {
		if (reader.readBit() == 0) {
			return new F1_2(this, false, null);
		}
		int range = ranges[this.multiplier - 1];
		int bits = Codebook.ilog(range - 1);
		int[] ys = new int[this.xs.length];
		ys[0] = reader.readBits(bits);
		ys[1] = reader.readBits(bits);
		int offset = 2;
		for (int i = 0; i < this.partitionClasses.length; i++) {
			int c = this.partitionClasses[i];
			int cbits = this.classSubclasses[c];
			int csub = (1 << cbits) - 1;
			int cval = 0;
			if (cbits > 0) {
				// The master book gives one packed value that holds a subclass index of cbits bits
				// for each dimension, lowest bits first.
				cval = codebooks[this.classMasterbooks[c]].readIndex(reader);
			}
			for (int j = 0; j < this.classDimensions[c]; j++) {
				// Example: with cbits 2, a cval of 13 (binary 1101) picks subclass 1 and then 3;
				// with cbits 0 the mask is 0, so book 0 is used every time.
				int book = this.subclassBooks[c][cval & csub];
				cval >>>= cbits;
				ys[offset++] = book >= 0 ? codebooks[book].readIndex(reader) : 0;
			}
		}
		return new F1_2(this, true, ys);
	}

	/** Same as decode; the name the shared-setup decoder uses. */
	public F1_2 decodeFloor(BitReader reader, Codebook[] codebooks) {
		return decode(reader, codebooks);
	}

	/**
	 * Predicts each Y from its neighbours, then draws the curve through the points and multiplies
	 * the first n spectrum values by it.
	 */
	public void apply(int[] ys, float[] spectrum, int n) {
		int count = this.xs.length;
		int range = ranges[this.multiplier - 1];
		int[] finalY = new int[count];
		boolean[] used = new boolean[count];
		finalY[0] = ys[0];
		finalY[1] = ys[1];
		used[0] = true;
		used[1] = true;
		// Each later point is predicted from its nearest earlier neighbours in X, one below and
		// one above; low and high start at the end points 0 and 1.
		for (int i = 2; i < count; i++) {
			int low = 0;
			int high = 1;
			for (int j = 0; j < i; j++) {
				if (this.xs[j] < this.xs[i] && this.xs[j] > this.xs[low]) {
					low = j;
				}
				if (this.xs[j] > this.xs[i] && this.xs[j] < this.xs[high]) {
					high = j;
				}
			}
			int predicted = renderPoint(this.xs[low], finalY[low], this.xs[high], finalY[high], this.xs[i]);
			int value = ys[i];
			int highRoom = range - predicted;
			int lowRoom = predicted;
			// This is twice the distance to the nearer edge of the range. Codes below it alternate
			// around the prediction, and codes at or above it run outward on the side with more
			// room.
			int room = (highRoom < lowRoom ? highRoom : lowRoom) << 1;
			if (value != 0) {
				used[low] = true;
				used[high] = true;
				used[i] = true;
				if (value >= room) {
					// Example with range 256 and predicted 100: lowRoom is 100 and room is 200, so
					// code 3 gives 98, code 4 gives 102 and code 210 gives 210.
					finalY[i] = highRoom > lowRoom ? value - lowRoom + predicted : predicted - value + highRoom - 1;
				} else if ((value & 1) != 0) {
					finalY[i] = predicted - (value + 1 >> 1);
				} else {
					finalY[i] = predicted + (value >> 1);
				}
			} else {
				// A zero code keeps the prediction but does not mark the point used, so the curve
				// skips it unless a later point marks it as a neighbour.
				finalY[i] = predicted;
			}
		}
		Integer[] order = new Integer[count];
		for (int i = 0; i < count; i++) {
			order[i] = i;
		}
		// The curve must be drawn in X order, while the points are stored in setup order.
		java.util.Arrays.sort(order, (a, b) -> this.xs[a] - this.xs[b]);
		int lx = 0;
		int ly = finalY[order[0]] * this.multiplier;
		for (int k = 1; k < count; k++) {
			int i = order[k];
			if (used[i]) {
				int hx = this.xs[i];
				int hy = finalY[i] * this.multiplier;
				renderLine(lx, ly, hx, hy, spectrum, n);
				lx = hx;
				ly = hy;
			}
		}
		// Bins past the last used point, up to n, all take that point's amplitude.
		for (int x = lx; x < n; x++) {
			spectrum[x] *= inverseDb[clamp(ly)];
		}
	}

	static int renderPoint(int x0, int y0, int x1, int y1, int x) {
		int dy = y1 - y0;
		int adx = x1 - x0;
		int err = Math.abs(dy) * (x - x0);
		// Integer division truncates, so the result rounds toward y0; for example, (0,10) to
		// (8,30) at x 2 gives 10 + 40 / 8 = 15.
		int off = err / adx;
		return dy < 0 ? y0 - off : y0 + off;
	}

	static void renderLine(int x0, int y0, int x1, int y1, float[] spectrum, int n) {
		int dy = y1 - y0;
		int adx = x1 - x0;
		int ady = Math.abs(dy);
		// base is the whole step per bin, truncated toward zero; sy is one more in dy's direction
		// and is used in the bins where the remainder in ady carries over.
		int base = dy / adx;
		int sy = dy < 0 ? base - 1 : base + 1;
		ady -= Math.abs(base) * adx;
		int y = y0;
		int err = 0;
		if (x0 < n) {
			spectrum[x0] *= inverseDb[clamp(y)];
		}
		// Covers x0 up to x1 - 1, because x1 starts the next segment; for example, (0,0) to (4,10)
		// gives Y values 0, 2, 5 and 7.
		for (int x = x0 + 1; x < x1 && x < n; x++) {
			err += ady;
			if (err >= adx) {
				err -= adx;
				y += sy;
			} else {
				y += base;
			}
			spectrum[x] *= inverseDb[clamp(y)];
		}
	}

	static int clamp(int y) {
		return y < 0 ? 0 : y > 255 ? 255 : y;
	}
}
