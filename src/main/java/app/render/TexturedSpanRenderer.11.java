package app.render;

// This file holds only the last part of the TexturedSpanRenderer class: the span drawing loops and
// the single-pixel helpers that write depth-tested colour into the target buffer.
// Used here, declared in other parts:
//   public static final int signOfDifference(float depthA, float depthB)
//   public void blendPixel(int[] pixels, float[] depths, int[] texels, int index, int alpha, int shade, int texCoord, float depth)
//   public void drawPixel(int[] pixels, float[] depths, int[] texels, int index, int shade, int texCoord, float depth)
//   public void blendPixelIfVisible(int[] pixels, float[] depths, int[] texels, int index, int alpha, int shade, int texCoord, float depth)
//   public void blendConstant(float depth, int index, int color, int alpha, float[] depths, int[] pixels)
//   public void writePixel(float depth, int index, int color, int sign, float[] depths, int[] pixels)
public final class TexturedSpanRenderer extends Rasterizer2D {
	public boolean alphaBlend = false;
	public final StreamState state;

	// Draws one perspective-textured span. The u, v and w steps advance the texture coordinates
	// over a block of 8 pixels; inside a block the coordinates are interpolated linearly.
	public void drawSpan2(int[] pixels, int[] texels, int rowOffset, int startX, int endX, int shadeStart, int shadeStep,
			float depthStart, float depthStep, int uStart, int vStart, int wStart, int uStep, int vStep, int wStep) {
		StreamState state = this.state;
		// Only a finished state clamps the span, to [0, state.maxLazy); otherwise startX and endX
		// are used as given.
		if (state.finished) {
			int clipLimit = state.maxLazy;
			endX = endX <= clipLimit ? endX : clipLimit;
			if (startX < 0) {
				startX = 0;
			}
		}
		if (startX < endX) {
			int index = rowOffset + startX;
			// shadeAccum keeps 8 fractional bits; only shadeAccum >> 8 reaches the pixel calls.
			int shadeAccum = startX * shadeStep + shadeStart;
			float depth = startX * depthStep + depthStart;
			int length = endX - startX;
			// u, v and w are evaluated at startX - state.matchLength, using one eighth of the
			// block step per pixel. With uStep 800 and offsetX 10, u0 is uStart + 1000.
			int offsetX = startX - state.matchLength;
			int u0 = (uStep >> 3) * offsetX + uStart;
			int v0 = (vStep >> 3) * offsetX + vStart;
			int w0 = (wStep >> 3) * offsetX + wStart;
			int startDivisor = w0 >> 14;
			int texU;
			int texV;
			// A w that shifts to 0 would divide by zero, so both coordinates fall back to 0.
			if (startDivisor != 0) {
				texU = u0 / startDivisor;
				texV = v0 / startDivisor;
				if (texU >= 0) {
					// 16256 is 127 << 7, so u >> 7 stays within 0..127. Only u is clamped here; v
					// is bounded by the 0x3f80 mask where the texel is read.
					if (texU > 16256) {
						texU = 16256;
					}
				} else {
					texU = 0;
				}
			} else {
				texV = 0;
				texU = 0;
			}
			int u = uStep + u0;
			int v = vStep + v0;
			int w = wStep + w0;
			int endDivisor = w >> 14;
			int endU;
			int endV;
			if (endDivisor != 0) {
				endU = u / endDivisor;
				endV = v / endDivisor;
				if (endU >= 0) {
					if (endU > 16256) {
						endU = 16256;
					}
				} else {
					endU = 0;
				}
			} else {
				endV = 0;
				endU = 0;
			}
			// texture coordinate packed as (u << 18) + v
			int texCoord = (texU << 18) + texV;
			// Per-pixel step across the 8-pixel block, packed like texCoord. The difference is
			// taken before the shift, so a block whose u grows by 64 steps 8 per pixel.
			int texStep = (endU - texU >> 3 << 18) + (endV - texV >> 3);
			int blocks = length >> 3;
			int blockShadeStep = shadeStep << 3;
			int shade = shadeAccum >> 8;
			// The four paths differ only in the per-pixel call: blendPixel or drawLitPixel when
			// alphaBlend is set, otherwise blendPixelIfVisible or drawPixel. A nonzero
			// state.position selects the blending call.
			if (alphaBlend) {
				int alpha = state.position;
				if (alpha != 0) {
					// For example, alpha 64 and shade 200 give 192 * 200 >> 8 = 150. This faded
					// shade is computed once and stays fixed for the whole span.
					int fadedShade = (256 - alpha) * shade >> 8;
					// The count is tested before the decrement is stored, so the loop body runs
					// exactly blocks times, and never for a non-positive count.
					while (true) {
						int nextBlocks = blocks - 1;
						if (blocks <= 0) {
							break;
						}
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index, alpha, fadedShade, texCoord, depth);
						int coord1 = texCoord + texStep;
						float depth1 = depthStep + depth;
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 1, alpha, fadedShade, coord1, depth1);
						int coord2 = coord1 + texStep;
						float depth2 = depthStep + depth1;
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 2, alpha, fadedShade, coord2, depth2);
						int coord3 = coord2 + texStep;
						float depth3 = depthStep + depth2;
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 3, alpha, fadedShade, coord3, depth3);
						int coord4 = coord3 + texStep;
						float depth4 = depthStep + depth3;
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 4, alpha, fadedShade, coord4, depth4);
						int coord5 = coord4 + texStep;
						float depth5 = depthStep + depth4;
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 5, alpha, fadedShade, coord5, depth5);
						int coord6 = coord5 + texStep;
						float depth6 = depthStep + depth5;
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 6, alpha, fadedShade, coord6, depth6);
						float depth7 = depthStep + depth6;
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 7, alpha, fadedShade, coord6 + texStep, depth7);
						index += 8;
						depth = depthStep + depth7;
						u += uStep;
						v += vStep;
						w += wStep;
						int blockDivisor = w >> 14;
						int nextV;
						int nextU;
						if (blockDivisor != 0) {
							nextU = u / blockDivisor;
							nextV = v / blockDivisor;
							if (nextU >= 0) {
								if (nextU > 16256) {
									nextU = 16256;
								}
							} else {
								nextU = 0;
							}
						} else {
							nextV = 0;
							nextU = 0;
						}
						// Each block restarts from the exact end coordinates computed for it, so
						// rounding from stepping by texStep never carries into the next block.
						texCoord = (endU << 18) + endV;
						texStep = (nextU - endU >> 3 << 18) + (nextV - endV >> 3);
						endV = nextV;
						endU = nextU;
						blocks = nextBlocks;
					}
					// The last length & 7 pixels keep stepping by texStep, which was computed
					// toward the end of the next, unfinished block.
					int remaining = length & 7;
					while (true) {
						int nextRemaining = remaining - 1;
						if (remaining <= 0) {
							// This returns rather than breaks, so each of the four drawing paths
							// ends the method and the paths below never run after it.
							return;
						}
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index, alpha, fadedShade, texCoord, depth);
						index++;
						texCoord += texStep;
						depth += depthStep;
						remaining = nextRemaining;
					}
				}
				while (true) {
					int nextBlocks = blocks - 1;
					if (blocks <= 0) {
						break;
					}
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index, shade, texCoord, depth);
					int coord1 = texCoord + texStep;
					float depth1 = depthStep + depth;
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 1, shade, coord1, depth1);
					int coord2 = coord1 + texStep;
					float depth2 = depthStep + depth1;
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 2, shade, coord2, depth2);
					int coord3 = coord2 + texStep;
					float depth3 = depthStep + depth2;
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 3, shade, coord3, depth3);
					int coord4 = coord3 + texStep;
					float depth4 = depthStep + depth3;
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 4, shade, coord4, depth4);
					int coord5 = coord4 + texStep;
					float depth5 = depthStep + depth4;
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 5, shade, coord5, depth5);
					int coord6 = coord5 + texStep;
					float depth6 = depthStep + depth5;
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 6, shade, coord6, depth6);
					float depth7 = depthStep + depth6;
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 7, shade, coord6 + texStep, depth7);
					index += 8;
					depth = depthStep + depth7;
					u += uStep;
					v += vStep;
					w += wStep;
					int blockDivisor = w >> 14;
					int nextV;
					int nextU;
					if (blockDivisor != 0) {
						nextU = u / blockDivisor;
						nextV = v / blockDivisor;
						if (nextU >= 0) {
							if (nextU > 16256) {
								nextU = 16256;
							}
						} else {
							nextU = 0;
						}
					} else {
						nextV = 0;
						nextU = 0;
					}
					texCoord = (endU << 18) + endV;
					texStep = (nextU - endU >> 3 << 18) + (nextV - endV >> 3);
					// Shade advances once per 8-pixel block, not per pixel.
					shadeAccum += blockShadeStep;
					shade = shadeAccum >> 8;
					endV = nextV;
					endU = nextU;
					blocks = nextBlocks;
				}
				int remaining = length & 7;
				while (true) {
					int nextRemaining = remaining - 1;
					if (remaining <= 0) {
						return;
					}
					drawLitPixel(pixels, Rasterizer2D.depthBuffer, texels, index, shade, texCoord, depth);
					index++;
					texCoord += texStep;
					depth += depthStep;
					remaining = nextRemaining;
				}
			}
			int alpha = state.position;
			if (alpha != 0) {
				int fadedShade = (256 - alpha) * shade >> 8;
				while (true) {
					int nextBlocks = blocks - 1;
					if (blocks <= 0) {
						break;
					}
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index, alpha, fadedShade, texCoord, depth);
					int coord1 = texCoord + texStep;
					float depth1 = depthStep + depth;
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index + 1, alpha, fadedShade, coord1, depth1);
					int coord2 = coord1 + texStep;
					float depth2 = depthStep + depth1;
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index + 2, alpha, fadedShade, coord2, depth2);
					int coord3 = coord2 + texStep;
					float depth3 = depthStep + depth2;
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index + 3, alpha, fadedShade, coord3, depth3);
					int coord4 = coord3 + texStep;
					float depth4 = depthStep + depth3;
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index + 4, alpha, fadedShade, coord4, depth4);
					int coord5 = coord4 + texStep;
					float depth5 = depthStep + depth4;
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index + 5, alpha, fadedShade, coord5, depth5);
					int coord6 = coord5 + texStep;
					float depth6 = depthStep + depth5;
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index + 6, alpha, fadedShade, coord6, depth6);
					float depth7 = depthStep + depth6;
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index + 7, alpha, fadedShade, coord6 + texStep, depth7);
					index += 8;
					depth = depthStep + depth7;
					u += uStep;
					v += vStep;
					w += wStep;
					int blockDivisor = w >> 14;
					int nextV;
					int nextU;
					if (blockDivisor != 0) {
						nextU = u / blockDivisor;
						nextV = v / blockDivisor;
						if (nextU >= 0) {
							if (nextU > 16256) {
								nextU = 16256;
							}
						} else {
							nextU = 0;
						}
					} else {
						nextV = 0;
						nextU = 0;
					}
					texCoord = (endU << 18) + endV;
					texStep = (nextU - endU >> 3 << 18) + (nextV - endV >> 3);
					endV = nextV;
					endU = nextU;
					blocks = nextBlocks;
				}
				int remaining = length & 7;
				while (true) {
					int nextRemaining = remaining - 1;
					if (remaining <= 0) {
						return;
					}
					blendPixelIfVisible(pixels, Rasterizer2D.depthBuffer, texels, index, alpha, fadedShade, texCoord, depth);
					index++;
					texCoord += texStep;
					depth += depthStep;
					remaining = nextRemaining;
				}
			}
			while (true) {
				int nextBlocks = blocks - 1;
				if (blocks <= 0) {
					break;
				}
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index, shade, texCoord, depth);
				int coord1 = texCoord + texStep;
				float depth1 = depthStep + depth;
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 1, shade, coord1, depth1);
				int coord2 = coord1 + texStep;
				float depth2 = depthStep + depth1;
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 2, shade, coord2, depth2);
				int coord3 = coord2 + texStep;
				float depth3 = depthStep + depth2;
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 3, shade, coord3, depth3);
				int coord4 = coord3 + texStep;
				float depth4 = depthStep + depth3;
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 4, shade, coord4, depth4);
				int coord5 = coord4 + texStep;
				float depth5 = depthStep + depth4;
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 5, shade, coord5, depth5);
				int coord6 = coord5 + texStep;
				float depth6 = depthStep + depth5;
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 6, shade, coord6, depth6);
				float depth7 = depthStep + depth6;
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index + 7, shade, coord6 + texStep, depth7);
				index += 8;
				depth = depthStep + depth7;
				u += uStep;
				v += vStep;
				w += wStep;
				int blockDivisor = w >> 14;
				int nextV;
				int nextU;
				if (blockDivisor != 0) {
					nextU = u / blockDivisor;
					nextV = v / blockDivisor;
					if (nextU >= 0) {
						if (nextU > 16256) {
							nextU = 16256;
						}
					} else {
						nextU = 0;
					}
				} else {
					nextV = 0;
					nextU = 0;
				}
				texCoord = (endU << 18) + endV;
				texStep = (nextU - endU >> 3 << 18) + (nextV - endV >> 3);
				shadeAccum += blockShadeStep;
				shade = shadeAccum >> 8;
				endV = nextV;
				endU = nextU;
				blocks = nextBlocks;
			}
			int remaining = length & 7;
			while (true) {
				int nextRemaining = remaining - 1;
				if (remaining <= 0) {
					return;
				}
				drawPixel(pixels, Rasterizer2D.depthBuffer, texels, index, shade, texCoord, depth);
				index++;
				texCoord += texStep;
				depth += depthStep;
				remaining = nextRemaining;
			}
		}
	}

	public void plotPixel(int[] pixels, float[] depths, int index, int color, float depth) {
		// The depth comparison is passed to writePixel as a sign, and writePixel decides whether
		// the pixel is written.
		writePixel(depth, index, color, signOfDifference(depths[index], depth), depths, pixels);
	}

	// Fills a span with one colour. A position of 254 shifts the pixels to the right of the span
	// one place left instead of drawing the colour.
	public void drawPixels(int[] pixels, int rowOffset, int color, int startX, int endX, float depthStart, float depthStep) {
		StreamState state = this.state;
		int end;
		if (state.finished) {
			end = state.maxLazy;
			if (endX <= end) {
				end = endX;
			}
			if (startX < 0) {
				startX = 0;
			}
		} else {
			end = endX;
		}
		if (startX < end) {
			int length = end - startX;
			// This path works in blocks of 4 pixels, with the length & 3 leftover pixels drawn one
			// at a time.
			int blocks = length >> 2;
			float depth = startX * depthStep + depthStart;
			// The index starts one before startX because the remainder loop increments before
			// drawing and the block loop writes at index + 1 to index + 4.
			int index = startX - 1 + rowOffset;
			int alpha = state.position;
			if (alpha == 0) {
				while (true) {
					blocks--;
					if (blocks < 0) {
						int remaining = length & 3;
						while (true) {
							remaining--;
							if (remaining < 0) {
								return;
							}
							index++;
							plotPixel(pixels, Rasterizer2D.depthBuffer, index, color, depth);
							depth += depthStep;
						}
					}
					plotPixel(pixels, Rasterizer2D.depthBuffer, index + 1, color, depth);
					float depth1 = depthStep + depth;
					plotPixel(pixels, Rasterizer2D.depthBuffer, index + 2, color, depth1);
					float depth2 = depthStep + depth1;
					plotPixel(pixels, Rasterizer2D.depthBuffer, index + 3, color, depth2);
					float depth3 = depthStep + depth2;
					index += 4;
					plotPixel(pixels, Rasterizer2D.depthBuffer, index, color, depth3);
					depth = depthStep + depth3;
				}
			}
			if (alpha != 254) {
				int inverseAlpha = 256 - alpha;
				// Green and red/blue are scaled separately so no channel's product spills into its
				// neighbour. For example, color 0xFF8040 with alpha 64 (inverse 192) gives
				// 0xBF6030.
				int fadedColor = (0xff00 & (color & 0xff00) * inverseAlpha >> 8) + ((color & 0xff00ff) * inverseAlpha >> 8 & 0xff00ff);
				while (true) {
					blocks--;
					if (blocks < 0) {
						int remaining = length & 3;
						while (true) {
							remaining--;
							if (remaining < 0) {
								return;
							}
							index++;
							blendConstant(depth, index, fadedColor, alpha, Rasterizer2D.depthBuffer, pixels);
							depth += depthStep;
						}
					}
					blendConstant(depth, index + 1, fadedColor, alpha, Rasterizer2D.depthBuffer, pixels);
					float depth1 = depthStep + depth;
					blendConstant(depth1, index + 2, fadedColor, alpha, Rasterizer2D.depthBuffer, pixels);
					float depth2 = depthStep + depth1;
					blendConstant(depth2, index + 3, fadedColor, alpha, Rasterizer2D.depthBuffer, pixels);
					float depth3 = depthStep + depth2;
					index += 4;
					blendConstant(depth3, index, fadedColor, alpha, Rasterizer2D.depthBuffer, pixels);
					depth = depthStep + depth3;
				}
			}
			// Position 254 writes, from startX - 1 to end - 2, the colour of each pixel's right
			// neighbour, moving the span's contents one place left. When startX is 0 the first
			// write would land left of the row, so nothing is drawn; the same happens when end
			// exceeds state.maxLazy - 1.
			if (startX != 0 && end <= state.maxLazy - 1) {
				while (true) {
					blocks--;
					if (blocks < 0) {
						int remaining = length & 3;
						while (true) {
							remaining--;
							if (remaining < 0) {
								return;
							}
							int next = index + 1;
							blendConstant(depth, index, pixels[next], 0, Rasterizer2D.depthBuffer, pixels);
							depth += depthStep;
							index = next;
						}
					}
					int next1 = index + 1;
					blendConstant(depth, index, pixels[next1], 0, Rasterizer2D.depthBuffer, pixels);
					float depth1 = depthStep + depth;
					int next2 = index + 2;
					blendConstant(depth1, next1, pixels[next2], 0, Rasterizer2D.depthBuffer, pixels);
					float depth2 = depthStep + depth1;
					int next3 = index + 3;
					blendConstant(depth2, next2, pixels[next3], 0, Rasterizer2D.depthBuffer, pixels);
					float depth3 = depthStep + depth2;
					index += 4;
					blendConstant(depth3, next3, pixels[index], 0, Rasterizer2D.depthBuffer, pixels);
					depth = depthStep + depth3;
				}
			}
		}
	}

	/**
	 * Shades a texel from the 128-wide texture by shade / 256 and hands it to writePixel with a
	 * depth-test sign.
	 */
	public void drawLitPixel(int[] pixels, float[] depths, int[] texels, int index, int shade, int texCoord, float depth) {
		// The texel index is (u >> 7) + (v & 0x3f80): the top 7 bits of the u field select the
		// column and bits 7 to 13 of v select a row of 128. For example, u = 300 and v = 1000 give
		// 2 + 896 = 898.
		int texel = texels[(texCoord >>> 25) + (texCoord & 0x3f80)];
		// Green is multiplied within its own field and red/blue together; the masks keep each
		// channel's high byte before the shift. For example, texel 0x804020 with shade 128 gives
		// 0x402010. The texel's top byte is dropped.
		writePixel(depth, index, ((0xff00 & texel) * shade & 0xff0000) + ((texel & 0xff00ff) * shade & ~0xff00ff) >> 8,
				signOfDifference(depths[index], depth), depths, pixels);
	}
}
