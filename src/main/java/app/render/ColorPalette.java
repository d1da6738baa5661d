/*
 * Builds two colour lookup tables once, at class load. PALETTE maps each 15-bit RGB colour (5 bits
 * per channel) to a 16-bit packed HSL value. The shared Game.rgbTable maps every packed HSL value
 * back to 24-bit RGB. Both loops use the same layout: hue in bits 10-15, saturation in bits 7-9
 * and lightness in bits 0-6.
 */
package app.render;

public abstract class ColorPalette
{
	// RGB555 colour to packed HSL
	public static final int PALETTE[] = new int[32768];

	static
	{
		for (int i = 0; i < 32768; i++)
		{
			final double red = (double)(i >> 10 & 31) / 31.0;
			final double green = (double)(i >> 5 & 31) / 31.0;
			final double blue = (double)(i & 31) / 31.0;

			double min = red;

			if (green < min) {
				min = green;
			}

			if (blue < min) {
				min = blue;
			}

			double max = red;

			if (green > max) {
				max = green;
			}

			if (blue > max) {
				max = blue;
			}

			final double sum = min + max;
			double avg = sum / 2.0;
			double hue = 0.0;
			double sat = 0.0;

			if (min != max)
			{
				if (avg < 0.5) {
					sat = (max - min) / sum;
				}

				if (avg >= 0.5) {
					sat = (max - min) / (2.0 - max - min);
				}

				if (red == max) {
					hue = (green - blue) / (max - min);
				} else if (green == max) {
					hue = (blue - red) / (max - min) + 2.0;
				} else if (blue == max) {
					hue = 4.0 + (red - green) / (max - min);
				}
			}

			// Hue runs from 0 to 6 and is scaled to 0..255; the mask wraps negative hues from the
			// red case, e.g. hue -0.5 gives (int)-21.33 = -21, and -21 & 255 = 235.
			final int x = (int)(hue * 256.0 / 6.0) & 255;
			final double y = sat * 256.0;

			if (y < 0.0) {
				sat = 0.0;
			}
			else if (y > 255.0) {
				sat = 255.0;
			}
			else {
				sat = y;
			}

			// Each brightness threshold passed halves saturation again, so colours brighter than
			// 0.95 keep roughly a sixteenth of it.
			if (avg > 0.7) {
				sat = Math.floor(sat / 2.0);
			}

			if (avg > 0.75) {
				sat = Math.floor(sat / 2.0);
			}

			if (avg > 0.85) {
				sat = Math.floor(sat / 2.0);
			}

			if (avg > 0.95) {
				sat = Math.floor(sat / 2.0);
			}

			if (avg > 0.995) {
				avg = 0.995;
			}

			// For pure red, i = 31744: saturation 1.0 clamps to 255, hue 0 and lightness 0.5,
			// giving ((int)(255 / 32.0) << 7) + 64 = (7 << 7) + 64 = 960.
			PALETTE[i] = ((int)(sat / 32.0 + x / 4 * 8) << 7) + (int)(avg * 128.0);
		}

		// Built only when Game.rgbTable is still null, so a table set elsewhere is kept.
		if (Game.rgbTable == null) {
			// packed HSL (6-bit hue, 3-bit saturation, 7-bit lightness) to RGB, gamma adjusted
			Game.rgbTable = new int[65536];
			for (int c = 0; c < 65536; ++c) {
				double r;
				double g;
				double b;
				// Adding half a bucket (1/128 of hue, 1/16 of saturation) samples each bucket at
				// its centre.
				double hue = ((double)(c >> 10 & 63) / 64.0) + 0.0078125;
				double sat = ((double)(c >> 7 & 7) / 8.0) + 0.0625;
				double lit = (double)(c & 127) / 128.0;

				if (sat == 0.0) {
					r = g = b = lit;
				}
				else {
					double interpolated = lit < 0.5 ? lit * (sat + 1.0) : (lit + sat) - lit * sat;
					double epsilon = 2.0 * lit - interpolated;
					double hueRedOffset = hue + 0.3333333333333333;
					if (hueRedOffset > 1.0) --hueRedOffset;
					double hueBlueOffset = hue - 0.3333333333333333;
					if (hueBlueOffset < 0.0) hueBlueOffset += 1.0;

					r = hueRedOffset * 6.0 < 1.0 ? epsilon + (interpolated - epsilon) * 6.0 * hueRedOffset : hueRedOffset * 2.0 < 1.0 ? interpolated : hueRedOffset * 3.0 < 2.0 ? epsilon + (interpolated - epsilon) * (0.6666666666666666 - hueRedOffset) * 6.0 : epsilon;
					g = hue * 6.0 < 1.0 ? epsilon + (interpolated - epsilon) * 6.0 * hue : hue * 2.0 < 1.0 ? interpolated : hue * 3.0 < 2.0 ? epsilon + (interpolated - epsilon) * (0.6666666666666666 - hue) * 6.0 : epsilon;
					b = hueBlueOffset * 6.0 < 1.0 ? epsilon + (interpolated - epsilon) * 6.0 * hueBlueOffset : hueBlueOffset * 2.0 < 1.0 ? interpolated : hueBlueOffset * 3.0 < 2.0 ? epsilon + (interpolated - epsilon) * (0.6666666666666666 - hueBlueOffset) * 6.0 : epsilon;
				}

				r = Math.pow(r, 0.949999988079071);
				g = Math.pow(g, 0.949999988079071);
				b = Math.pow(b, 0.949999988079071);
				// Channels are scaled by 256 and packed red, green, blue from the high byte to the
				// low byte; the next line keeps only the low 24 bits.
				Game.rgbTable[c] = ((int) (r * 256.0) << 16) + ((int) (g * 256.0) << 8) + ((int) (b * 256.0));
				Game.rgbTable[c] &= 16777215;
			}
		}
	}
}
