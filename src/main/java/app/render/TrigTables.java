/*
 * Fills fixed-point trigonometry tables at class load. SIN and COS hold the sine and cosine of i
 * times a fixed step, scaled by 65536. ATAN2 is indexed [y + 256][x + 256] for inputs from -256 to
 * 255 and holds angles in 0..2047.
 */
package app.render;

public abstract class TrigTables {
	public static final int SIN[] = new int[2048];
	public static final int COS[] = new int[2048];
	public static final int ATAN2[][] = new int[512][512];

	static {
		int i;

		for (i = 0; i < 2048; ++i) {
			final double a = i * 0.0030679615757712823;
			SIN[i] = (int) (65536.0 * Math.sin(a));
			COS[i] = (int) (65536.0 * Math.cos(a));
		}

		for (i = -256; i < 256; i++) {
			for (int j = -256; j < 256; j++) {
				// Subtracting 512 shifts the angle before the mask wraps it into 0..2047.
				ATAN2[i + 256][j + 256] = (int) Math.round(Math.atan2(i, j) * 325.94932345220167) - 512 & 2047;
			}
		}
	}
}
