package app.render;

/**
 * Renders perspective-correct textured spans into an int pixel array, optionally shaded and mixed
 * with the pixels already there.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {

	/**
	 * When true, every texel is written, including 0. When false, texels equal to 0 are skipped.
	 */
	public boolean alphaBlend = false;
	/**
	 * Read for clipping (finished, maxLazy), the span start offset (matchLength) and the blend
	 * amount (position).
	 */
	public final StreamState state;

	// Draws one perspective-correct textured span; texture coordinates are recomputed every 8 pixels
	// and packed as (u << 18) + v, with the texel index taken as (texPos >>> 25) + (texPos & 16256).
	public void drawScanline(int[] dest, int[] texture, int destBase, int startIndex, int endIndex, int uStart,
			int uStep, int xBase, int yBase, int wBase, int dx, int dy, int dw) {
		StreamState stream = this.state;
		// Clipping to 0 and maxLazy happens only when stream.finished is set. Otherwise destBase +
		// startIndex through destBase + endIndex - 1 must already index dest.
		if (stream.finished) {
			int maxLazy = stream.maxLazy;
			endIndex = endIndex <= maxLazy ? endIndex : maxLazy;
			if (startIndex < 0) {
				startIndex = 0;
			}
		}
		// An empty or reversed span draws nothing.
		if (startIndex < endIndex) {
			int pixel = destBase + startIndex;
			int uAcc = startIndex * uStep + uStart;
			int spanLen = endIndex - startIndex;
			int dist = startIndex - stream.matchLength;
			// dx, dy and dw advance the values by one 8-pixel block, so >> 3 gives the per-pixel
			// change used to move from matchLength to startIndex.
			int xAt = (dx >> 3) * dist + xBase;
			int yAt = (dy >> 3) * dist + yBase;
			int wAt = (dw >> 3) * dist + wBase;
			int uFrom;
			int vFrom;
			// Only w >> 14 is used as the divisor. When it is zero, the endpoint falls back to u =
			// v = 0 rather than dividing by zero.
			int wDiv = wAt >> 14;
			if (wDiv != 0) {
				uFrom = xAt / wDiv;
				vFrom = yAt / wDiv;
				// u is clamped to 0..16256 so its column u >> 7 stays in 0..127. v is not clamped;
				// only its masked row bits reach the index.
				if (uFrom < 0) {
					uFrom = 0;
				} else if (uFrom > 16256) {
					uFrom = 16256;
				}
			} else {
				vFrom = 0;
				uFrom = 0;
			}
			// The second endpoint is one block, 8 pixels, past the first.
			int xRun = xAt + dx;
			int yRun = yAt + dy;
			int wRun = wAt + dw;
			int wDivEnd = wRun >> 14;
			int uTo;
			int vTo;
			if (wDivEnd != 0) {
				uTo = xRun / wDivEnd;
				vTo = yRun / wDivEnd;
				if (uTo < 0) {
					uTo = 0;
				} else if (uTo > 16256) {
					uTo = 16256;
				}
			} else {
				vTo = 0;
				uTo = 0;
			}
			int texPos = (uFrom << 18) + vFrom;
			// This is the per-pixel step for both fields at once: the endpoint difference over 8
			// pixels. Example: u going from 1024 to 2048 steps 128 per pixel.
			int texStep = (uTo - uFrom >> 3 << 18) + (vTo - vFrom >> 3);
			int blocks = spanLen >> 3;
			int uStepBlock = uStep << 3;
			// This is the brightness for the current block; the opaque paths raise it by uStep <<
			// 3 after every block.
			int shade = uAcc >> 8;
			if (alphaBlend) {
				// A position of 0 writes shaded texels directly. Any other value keeps
				// position/256 of the existing pixel.
				int alpha = stream.position;
				if (alpha == 0) {
					if (blocks > 0) {
						do {
							// The packed u sits in the top 14 bits, so any u above 8191 sets the
							// sign bit; the unsigned >>> keeps the column in 0..127. Example: u
							// 5000 and v 3000 give column 5000 >> 7 = 39 plus row offset 3000 &
							// 16256 = 2944, so index 2983 in a 128-wide texture.
							int texel1 = texture[(texPos >>> 25) + (texPos & 16256)];
							// Red and blue are scaled together in one multiply and green alone, so
							// the channels stay apart only while shade is at most 256. The top
							// byte is forced to 255. Example: texel 0xFF8040 at shade 128 becomes
							// 0x7F4020.
							dest[pixel] = ((texel1 & 65280) * shade & 16711680)
									+ ((texel1 & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
							int texel2 = texture[(texPos >>> 25) + (texPos & 16256)];
							dest[pixel + 1] = ((texel2 & 65280) * shade & 16711680)
									+ ((texel2 & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
							int texel3 = texture[(texPos >>> 25) + (texPos & 16256)];
							dest[pixel + 2] = ((texel3 & 65280) * shade & 16711680)
									+ ((texel3 & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
							int texel4 = texture[(texPos >>> 25) + (texPos & 16256)];
							dest[pixel + 3] = ((texel4 & 65280) * shade & 16711680)
									+ ((texel4 & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
							int texel5 = texture[(texPos >>> 25) + (texPos & 16256)];
							dest[pixel + 4] = ((texel5 & 65280) * shade & 16711680)
									+ ((texel5 & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
							int texel6 = texture[(texPos >>> 25) + (texPos & 16256)];
							dest[pixel + 5] = ((texel6 & 65280) * shade & 16711680)
									+ ((texel6 & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
							int texel7 = texture[(texPos >>> 25) + (texPos & 16256)];
							dest[pixel + 6] = ((texel7 & 65280) * shade & 16711680)
									+ ((texel7 & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
							int texel8 = texture[(texPos >>> 25) + (texPos & 16256)];
							dest[pixel + 7] = ((texel8 & 65280) * shade & 16711680)
									+ ((texel8 & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
							pixel += 8;
							xRun += dx;
							yRun += dy;
							wRun += dw;
							int nextW = wRun >> 14;
							int nextU;
							int nextV;
							if (nextW != 0) {
								nextU = xRun / nextW;
								nextV = yRun / nextW;
								if (nextU < 0) {
									nextU = 0;
								} else if (nextU > 16256) {
									nextU = 16256;
								}
							} else {
								nextV = 0;
								nextU = 0;
							}
							// Restarting from the exact endpoint of the previous block discards
							// the drift left by truncating the step to one eighth, so the error
							// never grows beyond one block.
							texPos = (uTo << 18) + vTo;
							texStep = (nextV - vTo >> 3) + (nextU - uTo >> 3 << 18);
							uAcc += uStepBlock;
							shade = uAcc >> 8;
							--blocks;
							vTo = nextV;
							uTo = nextU;
						} while (blocks > 0);
					}
					// The last spanLen & 7 pixels keep stepping with the final texStep, so they
					// head toward an endpoint that may lie beyond endIndex.
					int remainder = spanLen & 7;
					if (remainder > 0) {
						do {
							int texel = texture[(texPos >>> 25) + (texPos & 16256)];
							dest[pixel++] = ((texel & 65280) * shade & 16711680)
									+ ((texel & 16711935) * shade & -16711936) >> 8 | -16777216;
							texPos += texStep;
						} while (--remainder > 0);
					}
				} else {
					// This is the texture's share combined with shade. Example: alpha 64 and shade
					// 256 give 192, so the result is a quarter of the old pixel plus three
					// quarters of the texel.
					int texWeight = (256 - alpha) * shade >> 8;
					if (blocks > 0) {
						do {
							int texel1 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old1 = dest[pixel];
							// The two masked old-pixel terms cover disjoint bits, so | gives the
							// same result as the + used for some pixels below.
							dest[pixel++] = (((old1 & 65280) * alpha & 16711680
									| (old1 & 16711935) * alpha & -16711936) >> 8) + (((texel1 & 65280) * texWeight
											& 16711680) + ((texel1 & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
							int texel2 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old2 = dest[pixel];
							dest[pixel++] = (((old2 & 65280) * alpha & 16711680
									| (old2 & 16711935) * alpha & -16711936) >> 8) + (((texel2 & 65280) * texWeight
											& 16711680) + ((texel2 & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
							int texel3 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old3 = dest[pixel];
							dest[pixel++] = (((old3 & 65280) * alpha & 16711680
									| (old3 & 16711935) * alpha & -16711936) >> 8) + (((texel3 & 65280) * texWeight
											& 16711680) + ((texel3 & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
							int texel4 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old4 = dest[pixel];
							dest[pixel++] = (((old4 & 65280) * alpha & 16711680
									| (old4 & 16711935) * alpha & -16711936) >> 8) + (((texel4 & 65280) * texWeight
											& 16711680) + ((texel4 & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
							int texel5 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old5 = dest[pixel];
							dest[pixel++] = (((old5 & 65280) * alpha & 16711680
									| (old5 & 16711935) * alpha & -16711936) >> 8) + (((texel5 & 65280) * texWeight
											& 16711680) + ((texel5 & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
							int texel6 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old6 = dest[pixel];
							dest[pixel++] = (((old6 & 65280) * alpha & 16711680
									| (old6 & 16711935) * alpha & -16711936) >> 8) + (((texel6 & 65280) * texWeight
											& 16711680) + ((texel6 & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
							int texel7 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old7 = dest[pixel];
							dest[pixel++] = (((old7 & 65280) * alpha & 16711680
									| (old7 & 16711935) * alpha & -16711936) >> 8) + (((texel7 & 65280) * texWeight
											& 16711680) + ((texel7 & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
							int texel8 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old8 = dest[pixel];
							dest[pixel++] = (((old8 & 65280) * alpha & 16711680
									| (old8 & 16711935) * alpha & -16711936) >> 8) + (((texel8 & 65280) * texWeight
											& 16711680) + ((texel8 & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
							xRun += dx;
							yRun += dy;
							wRun += dw;
							int nextW = wRun >> 14;
							int nextU;
							int nextV;
							if (nextW != 0) {
								nextU = xRun / nextW;
								nextV = yRun / nextW;
								if (nextU < 0) {
									nextU = 0;
								} else if (nextU > 16256) {
									nextU = 16256;
								}
							} else {
								nextV = 0;
								nextU = 0;
							}
							texPos = (uTo << 18) + vTo;
							texStep = (nextU - uTo >> 3 << 18) + (nextV - vTo >> 3);
							--blocks;
							vTo = nextV;
							uTo = nextU;
						} while (blocks > 0);
					}
					int remainder = spanLen & 7;
					if (remainder > 0) {
						do {
							int texel = texture[(texPos >>> 25) + (texPos & 16256)];
							int old1 = dest[pixel];
							dest[pixel++] = (((old1 & 65280) * alpha & 16711680
									| (old1 & 16711935) * alpha & -16711936) >> 8) + (((texel & 65280) * texWeight
											& 16711680) + ((texel & 16711935) * texWeight & -16711936) >> 8)
											| -16777216;
							texPos += texStep;
						} while (--remainder > 0);
					}
				}
			} else {
				int alpha = stream.position;
				if (alpha == 0) {
					if (blocks > 0) {
						do {
							int texel1 = texture[(texPos >>> 25) + (texPos & 16256)];
							// Without alphaBlend, a texel of 0 is transparent and leaves the
							// destination unchanged, but the pixel index still advances.
							if (texel1 != 0) {
								dest[pixel] = ((texel1 & 65280) * shade & 16711680)
										+ ((texel1 & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel2 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel2 != 0) {
								dest[pixel] = ((texel2 & 65280) * shade & 16711680)
										+ ((texel2 & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel3 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel3 != 0) {
								dest[pixel] = ((texel3 & 65280) * shade & 16711680)
										+ ((texel3 & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel4 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel4 != 0) {
								dest[pixel] = ((texel4 & 65280) * shade & 16711680)
										+ ((texel4 & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel5 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel5 != 0) {
								dest[pixel] = ((texel5 & 65280) * shade & 16711680)
										+ ((texel5 & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel6 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel6 != 0) {
								dest[pixel] = ((texel6 & 65280) * shade & 16711680)
										+ ((texel6 & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel7 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel7 != 0) {
								dest[pixel] = ((texel7 & 65280) * shade & 16711680)
										+ ((texel7 & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel8 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel8 != 0) {
								dest[pixel] = ((texel8 & 65280) * shade & 16711680)
										+ ((texel8 & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
							xRun += dx;
							yRun += dy;
							wRun += dw;
							int nextW = wRun >> 14;
							int nextU;
							int nextV;
							if (nextW != 0) {
								nextU = xRun / nextW;
								nextV = yRun / nextW;
								if (nextU < 0) {
									nextU = 0;
								} else if (nextU > 16256) {
									nextU = 16256;
								}
							} else {
								nextV = 0;
								nextU = 0;
							}
							texPos = (uTo << 18) + vTo;
							texStep = (nextV - vTo >> 3) + (nextU - uTo >> 3 << 18);
							uAcc += uStepBlock;
							shade = uAcc >> 8;
							--blocks;
							vTo = nextV;
							uTo = nextU;
						} while (blocks > 0);
					}
					int remainder = spanLen & 7;
					if (remainder > 0) {
						do {
							int texel = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel != 0) {
								dest[pixel] = ((texel & 65280) * shade & 16711680)
										+ ((texel & 16711935) * shade & -16711936) >> 8 | -16777216;
							}
							++pixel;
							texPos += texStep;
						} while (--remainder > 0);
					}
				} else {
					int texWeight = (256 - alpha) * shade >> 8;
					if (blocks > 0) {
						do {
							int texel1 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel1 != 0) {
								int old1 = dest[pixel];
								dest[pixel] = (((old1 & 65280) * alpha & 16711680
										| (old1 & 16711935) * alpha & -16711936) >> 8) + (((texel1 & 65280) * texWeight
												& 16711680) + ((texel1 & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel2 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel2 != 0) {
								int old2 = dest[pixel];
								dest[pixel] = (((old2 & 16711935) * alpha & -16711936) + ((old2
										& 65280) * alpha & 16711680) >> 8) + (((texel2 & 65280) * texWeight
												& 16711680) + ((texel2 & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel3 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel3 != 0) {
								int old3 = dest[pixel];
								dest[pixel] = (((old3 & 16711935) * alpha & -16711936) + ((old3
										& 65280) * alpha & 16711680) >> 8) + (((texel3 & 65280) * texWeight
												& 16711680) + ((texel3 & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel4 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel4 != 0) {
								int old4 = dest[pixel];
								dest[pixel] = (((old4 & 16711935) * alpha & -16711936) + ((old4
										& 65280) * alpha & 16711680) >> 8) + (((texel4 & 65280) * texWeight
												& 16711680) + ((texel4 & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel5 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel5 != 0) {
								int old5 = dest[pixel];
								dest[pixel] = (((old5 & 16711935) * alpha & -16711936) + ((old5
										& 65280) * alpha & 16711680) >> 8) + (((texel5 & 65280) * texWeight
												& 16711680) + ((texel5 & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel6 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel6 != 0) {
								int old6 = dest[pixel];
								dest[pixel] = (((old6 & 16711935) * alpha & -16711936) + ((old6
										& 65280) * alpha & 16711680) >> 8) + (((texel6 & 65280) * texWeight
												& 16711680) + ((texel6 & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel7 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel7 != 0) {
								int old7 = dest[pixel];
								dest[pixel] = (((old7 & 65280) * alpha & 16711680
										| (old7 & 16711935) * alpha & -16711936) >> 8) + (((texel7 & 65280) * texWeight
												& 16711680) + ((texel7 & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
							int texel8 = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel8 != 0) {
								int old8 = dest[pixel];
								dest[pixel] = (((old8 & 65280) * alpha & 16711680
										| (old8 & 16711935) * alpha & -16711936) >> 8) + (((texel8 & 65280) * texWeight
												& 16711680) + ((texel8 & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
							xRun += dx;
							yRun += dy;
							wRun += dw;
							int nextW = wRun >> 14;
							int nextU;
							int nextV;
							if (nextW != 0) {
								nextU = xRun / nextW;
								nextV = yRun / nextW;
								if (nextU < 0) {
									nextU = 0;
								} else if (nextU > 16256) {
									nextU = 16256;
								}
							} else {
								nextV = 0;
								nextU = 0;
							}
							texPos = (uTo << 18) + vTo;
							texStep = (nextU - uTo >> 3 << 18) + (nextV - vTo >> 3);
							--blocks;
							vTo = nextV;
							uTo = nextU;
						} while (blocks > 0);
					}
					int remainder = spanLen & 7;
					if (remainder > 0) {
						do {
							int texel = texture[(texPos >>> 25) + (texPos & 16256)];
							if (texel != 0) {
								int old1 = dest[pixel];
								dest[pixel] = (((old1 & 65280) * alpha & 16711680
										| (old1 & 16711935) * alpha & -16711936) >> 8) + (((texel & 65280) * texWeight
												& 16711680) + ((texel & 16711935) * texWeight & -16711936) >> 8)
												| -16777216;
							}
							++pixel;
							texPos += texStep;
						} while (--remainder > 0);
					}
				}
			}
		}
	}
}
