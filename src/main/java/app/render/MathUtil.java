package app.render;

public abstract class MathUtil {

	/**
	 * Interpolates a value across a triangle using barycentric weights of the
	 * point (x, y) relative to the three corners.
	 */
	public static float interpolateTriangle(int x, int y, int x1, int x2, int x3,
			int y1, int y2, int y3, float g1, float g2, float g3) {

		int dx13 = x1 - x3;
		int dy23 = y2 - y3;
		int dx32 = x3 - x2;

		float det = Geometry.instance.determinant(y1, y3, dx32, dx13 * dy23);

		int dx = x - x3;
		int dy = y - y3;

		float c1 = (dx32 * dy + dy23 * dx) / det;
		float c2 = (dy * dx13 + (y3 - y1) * dx) / det;

		return g2 * c2 + (g1 * c1 + (1.0F - c1 - c2) * g3);
	}

	/**
	 * Rounds a number up to the next power of two.
	 * 
	 * @param x
	 *            a number
	 * @return the smallest power of two that is not below x
	 */
	public static int nextPowerOfTwo(int x) {  
		// Subtracting one first keeps exact powers unchanged: 16 fills to 15 and returns 16, while
		// 17 fills to 31 and returns 32.
		x--;
	  x |= x >>> 1; // handle  2 bit numbers
	  x |= x >>> 2; // handle  4 bit numbers
	  x |= x >>> 4; // handle  8 bit numbers
	  x |= x >>> 8; // handle 16 bit numbers
	  x |= x >>> 16; // handle 32 bit numbers
		// Zero and negative inputs return 0, and inputs above 2^30 wrap to Integer.MIN_VALUE.
		return x + 1;
	}

	/**
	 * Returns the count of significant bits, reading the input as unsigned: 0 gives 0, 1 gives 1,
	 * 4 gives 3, 255 gives 8.
	 */
	public static int floorLog2(int in) {
		int c = 0;
		if ((in & 0xffff0000) != 0) {
			in >>>= 16;
			c = 16;
		}
		if (in >= 256) {
			in >>>= 8;
			c += 8;
		}
		if (in >= 16) {
			in >>>= 4;
			c += 4;
		}
		if (in >= 4) {
			in >>>= 2;
			c += 2;
		}
		if (in >= 1) {
			in >>>= 1;
			c += 1;
		}
		return c + in;
	}

	/**
	 * Clamps val within the range of min-max. If min > val: val = min; if max <
	 * val: val = max;
	 */
	public static int clamp(int min, int max, int val) {
		if (max < min)
			throw new IllegalArgumentException("max: " + max + " can not be lower than min: " + min);
		return Math.max(min, Math.min(val, max));
	}
	
	public static final long[] maskTable = new long[65];
	static {
		maskTable[0] = 0;

		for (int i = 1; i < maskTable.length; i++) {
			// Entry i has its low i bits set. Shifting 2L by i - 1 makes entry 64 all ones,
			// whereas 1L << 64 would shift by 0.
			maskTable[i] = (2L << (i - 1)) - 1;
		}
	}
}
