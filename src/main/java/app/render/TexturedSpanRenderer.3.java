package app.render;

import osrs.Client;

public final class TexturedSpanRenderer extends Rasterizer2D {
	public final int mode;

	public final int[] palette = Rasterizer.colorPalette;

	public final StreamState state;

	/**
	 * Packed HSL holds hue in bits 10-15, saturation in 7-9 and lightness in 0-6. A target of -1
	 * keeps that part. Weight 128 reaches the target: hue 10 toward 20 at weight 64 gives 15.
	 */
	public static int blendHsl(int hsl, byte hueTarget, byte satTarget, byte lumTarget, byte weight) {
		int hue = hsl >> 10 & 0x3f;
		int sat = hsl >> 7 & 7;
		int lum = hsl & 0x7f;
		int w = weight & 0xff;
		int h = hueTarget != -1 ? hue + ((hueTarget - hue) * w >> 7) : hue;
		int s = satTarget != -1 ? sat + ((satTarget - sat) * w >> 7) : sat;
		int l = lumTarget != -1 ? lum + ((lumTarget - lum) * w >> 7) : lum;
		return (h << 10 | s << 7 | l) & 0xffff;
	}

	public static final int scaleBrightness(int hsl, int factor) {
		// Lightness scales by factor/128 and is clamped to 2..126. Hue and saturation bits are
		// kept.
		int lum = (hsl & 127) * factor >> 7;
		if (lum < 2) {
			lum = 2;
		} else if (lum > 126) {
			lum = 126;
		}
		return (hsl & 0xFF80) + lum;
	}

	public static float brightnessCurve(float x) {
		return 150.75377F / ((x - 75.0F) * 1.0100503F) + 1.0100503F;
	}

	public static final int signOfDifference(float a, float b) {
		// This gives -1 when the sign bit of a - b is set, otherwise 0.
		return Float.floatToRawIntBits(a - b) >> 31;
	}

	public static float lerpWithFraction(float value, float fraction, float origin, float step, float scale) {
		float r = origin - value * step + step;
		if (fraction < 0.0f) {
			r -= ((int) fraction) * scale;
		}
		return r - (fraction - (int) (0.5f + fraction)) * scale;
	}

	public final boolean isFlat() {
		return switch (mode) {
			case 0 -> true;
			default -> false;
		};
	}

	public void drawTexturedSpan(int[] pixels, int offset, int xStart, int xEnd, int srcOffset, int srcStep) {
		StreamState stream = state;
		// Once the stream is finished the span is clipped to [0, maxLazy); otherwise the caller's
		// bounds are used as given.
		int end = stream.finished ? (stream.maxLazy <= xEnd ? stream.maxLazy : xEnd) : xEnd;
		int start = stream.finished ? (xStart < 0 ? 0 : xStart) : xStart;
		// This return is needed because the do-while loops below always write at least one pixel.
		if (start >= end) {
			return;
		}
		int px = offset + start;
		int srcPos = srcOffset + start * srcStep;
		// palette index is the source position clamped at zero, in 8.8 fixed point
		if (!stream.flush) {
			int count = end - start;
			int colors[] = this.palette;
			int alpha = stream.position;
			if (alpha == 0) {
				do {
					int li = (~(srcPos >> 31) & srcPos) >> 8;
					srcPos += srcStep;
					Client.writePixel(px++, colors[li], pixels);
				} while (--count > 0);
			} else {
				int inv = 256 - alpha;
				do {
					int li = (~(srcPos >> 31) & srcPos) >> 8;
					srcPos += srcStep;
					int sample = colors[li];
					int dst = pixels[px];
					// alpha weights the existing pixel and 256 - alpha the palette colour. Green
					// (0xFF00) and red/blue (0xFF00FF) are scaled apart so no product carries into
					// a neighbouring channel.
					Client.writePixel(px++,
							((dst & 65280) * alpha >> 8 & 65280) + ((dst & 16711935) * alpha >> 8 & 16711935)
									+ (((sample & 65280) * inv >> 8 & 65280) + ((sample & 16711935) * inv >> 8 & 16711935)),
							pixels);
				} while (--count > 0);
			}
		} else {
			int count = end - start;
			int colors[] = this.palette;
			// In flush mode one palette sample covers four pixels, and the source advances four
			// steps at once. The 0-3 leftover pixels share one sample.
			int countQuad = count >> 2;
			int srcStepQuad = srcStep << 2;
			int alpha = stream.position;
			if (alpha == 0) {
				if (countQuad > 0) {
					do {
						int li = (~(srcPos >> 31) & srcPos) >> 8;
						srcPos += srcStepQuad;
						int sample = colors[li];
						Client.writePixel(px, sample, pixels);
						Client.writePixel(px + 1, sample, pixels);
						Client.writePixel(px + 2, sample, pixels);
						Client.writePixel(px + 3, sample, pixels);
						px += 4;
					} while (--countQuad > 0);
				}
				int countMod = count & 3;
				if (countMod > 0) {
					int sample = colors[(~(srcPos >> 31) & srcPos) >> 8];
					do {
						Client.writePixel(px++, sample, pixels);
					} while (--countMod > 0);
				}
			} else {
				int inv = 256 - alpha;
				if (countQuad > 0) {
					do {
						int li = (~(srcPos >> 31) & srcPos) >> 8;
						srcPos += srcStepQuad;
						int sample = colors[li];
						int rg = ((sample & 65280) * inv >> 8 & 65280);
						int b = (sample & 16711935) * inv >> 8 & 16711935;
						int dst = pixels[px];
						Client.writePixel(px,
								((dst & 65280) * alpha >> 8 & 65280) + ((dst & 16711935) * alpha >> 8 & 16711935) + rg + b,
								pixels);
						px++;
						dst = pixels[px];
						Client.writePixel(px,
								((dst & 65280) * alpha >> 8 & 65280) + ((dst & 16711935) * alpha >> 8 & 16711935) + rg + b,
								pixels);
						px++;
						dst = pixels[px];
						Client.writePixel(px,
								((dst & 65280) * alpha >> 8 & 65280) + ((dst & 16711935) * alpha >> 8 & 16711935) + rg + b,
								pixels);
						px++;
						dst = pixels[px];
						Client.writePixel(px,
								((dst & 65280) * alpha >> 8 & 65280) + ((dst & 16711935) * alpha >> 8 & 16711935) + rg + b,
								pixels);
						px++;
					} while (--countQuad > 0);
				}
				int countMod = count & 3;
				if (countMod > 0) {
					int sample = colors[(~(srcPos >> 31) & srcPos) >> 8];
					int rg = ((sample & 65280) * inv >> 8 & 65280);
					int b = (sample & 16711935) * inv >> 8 & 16711935;
					do {
						int dst = pixels[px];
						Client.writePixel(px,
								((dst & 65280) * alpha >> 8 & 65280) + ((dst & 16711935) * alpha >> 8 & 16711935) + rg + b,
								pixels);
						px++;
					} while (--countMod > 0);
				}
			}
		}
	}
}
