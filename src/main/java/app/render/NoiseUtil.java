/*
 * Provides shared direction tables and deterministic integer value noise.
 */
package app.render;

public abstract class NoiseUtil {
	/**
	 * HIGH_BITS[i] is LOW_BITS[i] shifted left by four, so each direction index has one bit in the
	 * low nibble and one in the high nibble.
	 */
	public static final int[] LOW_BITS = new int[] { 1, 2, 4, 8 };
	public static final int[] HIGH_BITS = new int[] { 16, 32, 64, 128 };
	/**
	 * DX[i] and DY[i] pair up as the four axis steps, and DIAG_DX and DIAG_DY as the four diagonal
	 * steps.
	 */
	public static final int[] DX = new int[] { 1, 0, -1, 0 };
	public static final int[] DY = new int[] { 0, -1, 0, 1 };
	public static final int[] DIAG_DX = new int[] { 1, -1, -1, 1 };
	public static final int[] DIAG_DY = new int[] { -1, -1, 1, 1 };
	public static int seed = 99;

	static {
		// advances the shared random generator
		Math.random();
		Math.random();
	}

   public static final int noiseHash(int x, int y) {
      int n = x + y * 57;
      n ^= n << 13;
      // Masking to a non-negative value and then taking bits 19 to 26 keeps the result in 0 to
      // 255.
      return (n * (n * n * 15731 + 789221) + 1376312589 & Integer.MAX_VALUE) >> 19 & 255;
   }

   public static final int smoothNoise(int x, int y) {
      int corners = noiseHash(x - 1, y - 1) + noiseHash(x + 1, y - 1) + noiseHash(x - 1, y + 1) + noiseHash(x + 1, y + 1);
      int sides = noiseHash(x - 1, y) + noiseHash(x + 1, y) + noiseHash(x, y - 1) + noiseHash(x, y + 1);
      int center = noiseHash(x, y);
      // Each term is divided on its own, so the result is at most 63 + 127 + 63 = 253.
      return corners / 16 + sides / 8 + center / 4;
   }
}
