/*
 * Stores a sprite as a row-major grid of int RGB pixels, where 0 marks a transparent pixel, and
 * places that grid inside a larger logical frame through the original size and offset fields. The
 * edit methods change the grid: outline swaps in a new array and shadow writes in place. The draw
 * methods write into the static Rasterizer2D buffer using its row width. Most of them also clip to
 * its clip rectangle, whose max bounds are exclusive, so that state must describe the target
 * before any call. The variants are plain, opaque, fast, alpha-blended, scaled, rotated and
 * span-masked.
 */
package app.render;

import osrs.Client;

public final class IndexedSprite extends Rasterizer2D {

	/**
	 * Width of the stored grid and the row stride for every index into pixels2.
	 */
	public int width2;
	public int height2;
	/**
	 * Width of the full logical frame. The scaled draws derive their step from it and
	 * drawRotatedScaled pivots on its centre, so it can exceed width2.
	 */
	public int originalWidth;
	public int originalHeight;
	/**
	 * Position of the stored grid's top-left corner inside the logical frame. The unscaled draws
	 * add it to the requested position.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Pixels indexed as x + y * width2. A value of 0 is skipped as transparent by every draw
	 * except drawFast.
	 */
	public int[] pixels2;



	/**
	 * Allocates a zero-filled array, so the new sprite starts fully transparent with no offset.
	 */
	public IndexedSprite(int width, int height) {
		this(width, height, new int[width * height]);
	}

	/**
	 * Leaves pixels2 null and all sizes zero, so callers must fill the fields before any draw or
	 * edit.
	 */
	public IndexedSprite() {
	}

	public IndexedSprite(int width, int height, int[] pixels) {
		pixels2 = pixels;
		originalWidth = width;
		width2 = width;
		originalHeight = height;
		height2 = height;
		offsetY = 0;
		offsetX = 0;
	}


	/**
	 * The copy gets its own array from the sized constructor, so later edits to either sprite
	 * never reach the other. The loop then copies the pixels from the last index down to 0.
	 */
	public final IndexedSprite copy() {
		IndexedSprite newSprite = new IndexedSprite(width2, height2);
		newSprite.originalWidth = originalWidth;
		newSprite.originalHeight = originalHeight;
		newSprite.offsetX = offsetX;
		newSprite.offsetY = offsetY;
		int length = pixels2.length;
		while (--length >= 0)
			newSprite.pixels2[length] = pixels2[length];
		return newSprite;
	}


	/**
	 * Writes into a fresh array rather than in place, so outline pixels added earlier in the pass
	 * are not mistaken for opaque neighbours. Only transparent pixels with a non-zero pixel
	 * directly above, below, left or right take rgb. For a lone opaque pixel at (1,1) in a 3x3
	 * sprite, the four edge-centre pixels turn rgb and the corners stay 0.
	 */
	public final void outline(int rgb) {
		int[] outline = new int[width2 * height2];
		int index = 0;
		for (int y = 0; y < height2; y++) {
			for (int x = 0; x < width2; x++) {
				int color = pixels2[index];
				// The x and y guards stop the left and right checks wrapping onto the neighbouring
				// row and keep the up and down checks inside the array.
				if (color == 0 && ((x > 0 && pixels2[index - 1] != 0) || (y > 0 && pixels2[index - width2] != 0) || (x < width2 - 1 && pixels2[index + 1] != 0) || (y < height2 - 1 && pixels2[index + width2] != 0)))
					color = rgb;
				outline[index++] = color;
			}

		}
		pixels2 = outline;
	}


	/**
	 * Paints each transparent pixel whose up-left neighbour is opaque, giving a one-pixel shadow
	 * shifted down and right. The scan runs from the bottom-right toward index 0 and the source
	 * index is always smaller than the current one, so it is read before it can be overwritten.
	 * Row 0 and column 0 are never visited because they have no up-left neighbour.
	 */
	public final void shadow(int rgb) {
		for (int y = height2 - 1; y > 0; y--) {
			int baseIndex = y * width2;
			for (int x = width2 - 1; x > 0; x--) {
				int index = baseIndex + x;
				if (pixels2[index] == 0 && pixels2[index - 1 - width2] != 0)
					pixels2[index] = rgb;
			}

		}
	}


	// Draws the sprite with every visible pixel blended halfway towards white.
	public final void draw(int x, int y) {
		// dst is the buffer index of the top-left corner and dstW is the jump from the end of one
		// drawn row to the next. srcSkip counts source pixels dropped per row, and srcW is the
		// running source index.
		x += offsetX;
		y += offsetY;
		int dst = x + y * Rasterizer2D.width;
		int srcWidth = width2;
		int srcHeight = height2;
		int dstW = Rasterizer2D.width - srcWidth;
		int srcSkip = 0;
		int srcW = 0;
		if (y < Rasterizer2D.clipMinY) {
			// Rows above the clip are skipped in both source and destination.
			int dY = Rasterizer2D.clipMinY - y;
			srcHeight -= dY;
			y = Rasterizer2D.clipMinY;
			srcW += dY * srcWidth;
			dst += dY * Rasterizer2D.width;
		}
		if (y + srcHeight > Rasterizer2D.clipMaxY) srcHeight -= (y + srcHeight) - Rasterizer2D.clipMaxY;
		// Example: a 10-wide sprite at x = -3 with clipMinX = 0 gives srcWidth 7. srcW and dst
		// each advance 3, and srcSkip and dstW each grow by 3, so every row still lines up.
		if (x < Rasterizer2D.clipMinX) {
			int dX = Rasterizer2D.clipMinX - x;
			srcWidth -= dX;
			x = Rasterizer2D.clipMinX;
			srcW += dX;
			dst += dX;
			dstW += dX;
			srcSkip += dX;
		}
		if (x + srcWidth > Rasterizer2D.clipMaxX) {
			int dX = (x + srcWidth) - Rasterizer2D.clipMaxX;
			srcWidth -= dX;
			srcSkip += dX;
			dstW += dX;
		}
		// Returns when clipping leaves no pixels, since the loops below would otherwise run with
		// negative counts.
		if (srcWidth <= 0 || srcHeight <= 0) return;
		int[] dstPixels = Rasterizer2D.pixels;
		int[] sprite = pixels2;
		// Both loops count up from a negative size to 0.
		for (int loopY = -srcHeight; loopY < 0; loopY++) {
			for (int loopX = -srcWidth; loopX < 0; loopX++) {
				int color = sprite[srcW++];
				if (color != 0)
					dstPixels[dst++] = (((color & 0xff00) * 128 & 0xff0000 | (color & 0xff00ff) * 128 & 0xff00ff00) >>> 8) + 8355711 | 0xff000000;
				else
					dst++;
			}

			dst += dstW;
			srcW += srcSkip;
		}
	}


	/**
	 * Same placement and clipping as drawScaled, but each visible pixel is mixed with the existing
	 * buffer pixel. The sprite gets weight alpha and the background gets 256 - alpha, so alpha 256
	 * takes the sprite colour whole and alpha 0 leaves the background unchanged.
	 */
	public final void drawScaledAlpha(int x, int y, int dstWidth, int dstHeight, int alpha) {
		if (dstWidth <= 0 || dstHeight <= 0) return;
		int x2 = 0;
		int y2 = 0;
		int w = width2;
		int h = height2;
		int widthX = originalWidth;
		int heightX = originalHeight;
		// dx and dy are 16.16 fixed-point source steps per destination pixel, taken from the
		// logical frame size. Example: originalWidth 32 drawn 64 wide gives dx = 32768, which is
		// half a source pixel per screen pixel.
		int dx = (widthX << 16) / dstWidth;
		int dy = (heightX << 16) / dstHeight;
		if (offsetX > 0) {
			// Rounds up the number of destination pixels that fall on the blank margin before the
			// stored grid, and keeps the leftover fraction in x2. With offsetX 3 and dx 32768,
			// temp = 229375 / 32768 = 6 and x2 = 0.
			int temp = ((offsetX << 16) + dx - 1) / dx;
			x += temp;
			x2 = temp * dx - (offsetX << 16);
		}
		if (offsetY > 0) {
			int temp = ((offsetY << 16) + dy - 1) / dy;
			y += temp;
			y2 = temp * dy - (offsetY << 16);
		}
		// When the stored grid is narrower than the frame, this shrinks the draw to the columns
		// that actually hit stored pixels. With w 20, dx 32768 and x2 0, the width becomes 1343487
		// / 32768 = 40.
		if (w < widthX) dstWidth = (((w << 16) + dx - 1) - x2) / dx;
		if (h < heightX) dstHeight = (((h << 16) + dy - 1) - y2) / dy;
		int dst = x + y * Rasterizer2D.width;
		int modulo = Rasterizer2D.width - dstWidth;
		// After clipping, dstWidth or dstHeight may be zero or negative. The loops then run zero
		// times.
		if (y + dstHeight > Rasterizer2D.clipMaxY) {
			int i = (y + dstHeight) - Rasterizer2D.clipMaxY;
			dstHeight -= i;
		}
		if (y < Rasterizer2D.clipMinY) {
			int i = Rasterizer2D.clipMinY - y;
			dstHeight -= i;
			y = Rasterizer2D.clipMinY;
			dst += i * Rasterizer2D.width;
			y2 += i * dy;
		}
		if (x + dstWidth > Rasterizer2D.clipMaxX) {
			int i = (x + dstWidth) - Rasterizer2D.clipMaxX;
			dstWidth -= i;
			modulo += i;
		}
		if (x < Rasterizer2D.clipMinX) {
			int i = Rasterizer2D.clipMinX - x;
			dstWidth -= i;
			x = Rasterizer2D.clipMinX;
			dst += i;
			x2 += i * dx;
			modulo += i;
		}
		int[] dstPixels = Rasterizer2D.pixels;
		int[] sprite = pixels2;
		int a2 = 256 - alpha;
		for (int row = -dstHeight; row < 0; row++) {
			// The source row comes from the integer part of y2 and uses the stored width as
			// stride.
			int rowOffset = (y2 >> 16) * w;
			int srcX = x2;
			for (int col = -dstWidth; col < 0; col++) {
				int color = sprite[(srcX >> 16) + rowOffset];
				if (color != 0) {
					int dstColor = dstPixels[dst];
					// Red and blue are weighted together under one mask and green separately, then
					// the sum is shifted down by 8 to undo the 0–256 weights. The result goes to
					// Client.writePixel along with the buffer index and the buffer.
					Client.writePixel(dst++, ((((color & 0xff00ff) * alpha + (dstColor & 0xff00ff) * a2) & -16711936) + (((color & 0xff00) * alpha + (dstColor & 0xff00) * a2) & 0xff0000)) >> 8, dstPixels);
				} else
					dst++;
				srcX += dx;
			}

			y2 += dy;
			dst += modulo;
		}
	}


	/**
	 * Stretches the logical frame to dstWidth by dstHeight at (x, y) using nearest-neighbour
	 * sampling, with the same offset and trimming steps as drawScaledAlpha. Opaque pixels are
	 * written with the alpha byte forced full.
	 */
	public final void drawScaled(int x, int y, int dstWidth, int dstHeight) {
		if (dstWidth <= 0 || dstHeight <= 0) return;
		int w = width2;
		int h = height2;
		int widthX = originalWidth;
		int heightX = originalHeight;
		int dx = (widthX << 16) / dstWidth;
		int dy = (heightX << 16) / dstHeight;
		int x2 = 0;
		int y2 = 0;
		if (offsetX > 0) {
			int temp = ((offsetX << 16) + dx - 1) / dx;
			x += temp;
			x2 = temp * dx - (offsetX << 16);
		}
		if (offsetY > 0) {
			int temp = ((offsetY << 16) + dy - 1) / dy;
			y += temp;
			y2 = temp * dy - (offsetY << 16);
		}
		if (w < widthX) dstWidth = (((w << 16) + dx - 1) - x2) / dx;
		if (h < heightX) dstHeight = (((h << 16) + dy - 1) - y2) / dy;
		int dst = x + y * Rasterizer2D.width;
		int modulo = Rasterizer2D.width - dstWidth;
		if (y + dstHeight > Rasterizer2D.clipMaxY) {
			int i = (y + dstHeight) - Rasterizer2D.clipMaxY;
			dstHeight -= i;
		}
		if (y < Rasterizer2D.clipMinY) {
			int i = Rasterizer2D.clipMinY - y;
			dstHeight -= i;
			y = Rasterizer2D.clipMinY;
			dst += i * Rasterizer2D.width;
			y2 += i * dy;
		}
		if (x + dstWidth > Rasterizer2D.clipMaxX) {
			int i = (x + dstWidth) - Rasterizer2D.clipMaxX;
			dstWidth -= i;
			modulo += i;
		}
		if (x < Rasterizer2D.clipMinX) {
			int i = Rasterizer2D.clipMinX - x;
			dstWidth -= i;
			x = Rasterizer2D.clipMinX;
			dst += i;
			x2 += i * dx;
			modulo += i;
		}
		int[] dstPixels = Rasterizer2D.pixels;
		int[] sprite = pixels2;
		for (int row = -dstHeight; row < 0; row++) {
			int rowOffset = (y2 >> 16) * w;
			int srcX = x2;
			for (int col = -dstWidth; col < 0; col++) {
				int color = sprite[(srcX >> 16) + rowOffset];
				if (color != 0) dstPixels[dst++] = color | 0xff000000;
				else dst++;
				srcX += dx;
			}

			y2 += dy;
			dst += modulo;
		}
	}


	/**
	 * Draws the sprite rotated about the centre of its logical frame and zoomed, placing that
	 * centre at (originX, originY). Positions are tracked in sixteenths of a pixel on screen and
	 * in 1/4096-pixel units in the source. Because the corner coordinates are later shifted right
	 * by 12, a zoom of 4096 maps one source pixel to one screen pixel. A zoom of 0 returns at
	 * once.
	 */
	public final void drawRotatedScaled(int originX, int originY, int rotation, int zoom) {
		int x = originalWidth << 3;
		int y = originalHeight << 3;
		// These locals hide the offset fields, which are reached below through this.
		int offsetX = originX << 4;
		int offsetY = originY << 4;
		if (zoom == 0) return;
		// ox and oy give the frame's centre relative to the stored grid, in sixteenths.
		int ox = (x - (this.offsetX << 4));
		int oy = (y - (this.offsetY << 4));
		// The rotation is masked to its low 16 bits and scaled to radians. sin and cos are first
		// scaled by zoom and used only to find the bounding box.
		double radian = (rotation & 0xFFFF) * 9.587379924285257e-05;
		int sin = (int) Math.floor(Math.sin(radian) * zoom + 0.5);
		int cos = (int) Math.floor(Math.cos(radian) * zoom + 0.5);
		int right = (width2 << 4) - ox;
		int bottom = (height2 << 4) - oy;
		// corners of the rotated sprite relative to its origin
		int topLeftX = -ox * cos - oy * sin;
		int topLeftY = ox * sin - oy * cos;
		int topRightX = right * cos - oy * sin;
		int topRightY = -oy * cos - right * sin;
		int bottomLeftX = bottom * sin - ox * cos;
		int bottomLeftY = ox * sin + bottom * cos;
		int bottomRightX = bottom * sin + right * cos;
		int bottomRightY = bottom * cos - right * sin;
		int minX;
		if (topLeftX < topRightX) minX = topLeftX;
		else minX = topRightX;
		if (bottomLeftX < minX) minX = bottomLeftX;
		if (bottomRightX < minX) minX = bottomRightX;
		int maxX;
		if (topLeftX > topRightX) maxX = topLeftX;
		else maxX = topRightX;
		if (bottomLeftX > maxX) maxX = bottomLeftX;
		if (bottomRightX > maxX) maxX = bottomRightX;
		int minY;
		if (topLeftY < topRightY) minY = topLeftY;
		else minY = topRightY;
		if (bottomLeftY < minY) minY = bottomLeftY;
		if (bottomRightY < minY) minY = bottomRightY;
		int maxY;
		if (topLeftY > topRightY) maxY = topLeftY;
		else maxY = topRightY;
		if (bottomLeftY > maxY) maxY = bottomLeftY;
		if (bottomRightY > maxY) maxY = bottomRightY;
		// Adding 4095 before the shift right by 12 rounds the maxima up. The +15 before the shift
		// right by 4 then rounds the end column and row up to whole pixels.
		maxX += 4095;
		maxY += 4095;
		int startX = (minX >> 12) + offsetX >> 4;
		int endX = (maxX >> 12) + offsetX + 15 >> 4;
		int startY = (minY >> 12) + offsetY >> 4;
		int endY = (maxY >> 12) + offsetY + 15 >> 4;
		if (startX < Rasterizer2D.clipMinX) startX = Rasterizer2D.clipMinX;
		if (endX > Rasterizer2D.clipMaxX) endX = Rasterizer2D.clipMaxX;
		if (startY < Rasterizer2D.clipMinY) startY = Rasterizer2D.clipMinY;
		if (endY > Rasterizer2D.clipMaxY) endY = Rasterizer2D.clipMaxY;
		// cols and rows are negative counts of screen pixels left after clamping to the clip
		// rectangle. A non-negative value means nothing is visible.
		int cols = startX - endX;
		if (cols >= 0) return;
		int rows = startY - endY;
		if (rows >= 0) return;
		int rowStart = startX + startY * Rasterizer2D.width;
		// sin and cos are recomputed as the inverse step: source movement in 1/4096 pixel per
		// screen pixel. At zoom 4096 this gives cos = 4096, one source pixel per column.
		double speed = 16777216D / zoom;
		sin = (int) Math.floor(Math.sin(radian) * speed + 0.5);
		cos = (int) Math.floor(Math.cos(radian) * speed + 0.5);

		// Adding 8 sixteenths samples at the centre of the first screen pixel.
		int firstX = (startX << 4) + 8 - offsetX;
		int firstY = (startY << 4) + 8 - offsetY;
		// srcX and srcY hold the source point for the current row before its x term is added. Each
		// row moves them by (-sin, cos), and each column moves the sample by (cos, sin).
		int srcX = (ox << 8) - (sin * firstY >> 4);
		int srcY = (oy << 8) + (firstY * cos >> 4);
		// The branches below split on the signs of cos and sin. For each axis that moves within a
		// row, the branch computes how many leading columns to skip before the sample enters the
		// grid and a negative limit after which it leaves. An axis that does not move is tested
		// once per row instead.
		if (cos == 0) {
			if (sin == 0) {
				// Reached only when both steps round to zero. Every pixel of a row then samples
				// the same source pixel.
				while (rows < 0) {
					if (srcX >= 0 && srcY >= 0 && srcX - (width2 << 12) < 0 && srcY - (height2 << 12) < 0) {
						int pixel = rowStart;
						for (int col = cols; col < 0; col++) {
							int color = pixels2[(srcY >> 12) * width2 + (srcX >> 12)];
							if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
							else pixel++;
						}
					}
					rows++;
					rowStart += Rasterizer2D.width;
				}
			} else if (sin < 0) {
				while (rows < 0) {
					int spriteY = (sin * firstX >> 4) + srcY;
					if (srcX >= 0 && srcX - (width2 << 12) < 0) {
						int over = spriteY - (height2 << 12);
						int col;
						int pixel;
						if (over >= 0) {
							// For a negative step the skip covers the columns still past the far
							// edge. With step -4096, grid edge 32768 and coordinate 40000, over is
							// 7232, the skip is 2 and the coordinate becomes 31808.
							int skip = (sin - over) / sin;
							col = cols + skip;
							spriteY += sin * skip;
							pixel = skip + rowStart;
						} else {
							col = cols;
							pixel = rowStart;
						}
						// (coord - step) / step truncates toward zero to minus the count of
						// columns still at or above 0. From 31808 with step -4096 that is -8,
						// which is exactly eight columns.
						int limit = (spriteY - sin) / sin;
						if (limit > col) col = limit;
						for (; col < 0; col++) {
							int color = pixels2[(spriteY >> 12) * width2 + (srcX >> 12)];
							if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
							else pixel++;
							spriteY += sin;
						}
					}
					rows++;
					srcX -= sin;
					rowStart += Rasterizer2D.width;
				}
			} else {
				while (rows < 0) {
					int spriteY = (sin * firstX >> 4) + srcY;
					if (srcX >= 0 && srcX - (width2 << 12) < 0) {
						int col;
						int pixel;
						if (spriteY < 0) {
							// For a positive step this is a ceiling division up to the first
							// non-negative coordinate. With step 4096 and coordinate -10000, it
							// skips 3 columns and lands on 2288.
							int skip = (sin - 1 - spriteY) / sin;
							col = cols + skip;
							spriteY += sin * skip;
							pixel = skip + rowStart;
						} else {
							col = cols;
							pixel = rowStart;
						}
						// Gives minus the count of columns still below the far edge. From 2288
						// with step 4096 and edge 32768, it is -34575 / 4096 = -8, and the eighth
						// sample (30960) is the last one inside.
						int limit = (spriteY + 1 - (height2 << 12) - sin) / sin;
						if (limit > col) col = limit;
						for (; col < 0; col++) {
							int color = pixels2[(spriteY >> 12) * width2 + (srcX >> 12)];
							if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
							else pixel++;
							spriteY += sin;
						}
					}
					rows++;
					srcX -= sin;
					rowStart += Rasterizer2D.width;
				}
			}
		} else if (cos < 0) {
			if (sin == 0) {
				while (rows < 0) {
					int spriteX = (cos * firstX >> 4) + srcX;
					if (srcY >= 0 && srcY - (height2 << 12) < 0) {
						int over = spriteX - (width2 << 12);
						int col;
						int pixel;
						if (over >= 0) {
							int skip = (cos - over) / cos;
							col = cols + skip;
							spriteX += cos * skip;
							pixel = skip + rowStart;
						} else {
							col = cols;
							pixel = rowStart;
						}
						int limit = (spriteX - cos) / cos;
						if (limit > col) col = limit;
						for (; col < 0; col++) {
							int color = pixels2[(srcY >> 12) * width2 + (spriteX >> 12)];
							if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
							else pixel++;
							spriteX += cos;
						}
					}
					rows++;
					srcY += cos;
					rowStart += Rasterizer2D.width;
				}
			} else if (sin < 0) {
				while (rows < 0) {
					int spriteX = (cos * firstX >> 4) + srcX;
					int spriteY = (sin * firstX >> 4) + srcY;
					int over = spriteX - (width2 << 12);
					int col;
					int pixel;
					if (over >= 0) {
						int skip = (cos - over) / cos;
						col = cols + skip;
						spriteX += cos * skip;
						spriteY += sin * skip;
						pixel = skip + rowStart;
					} else {
						col = cols;
						pixel = rowStart;
					}
					int limit = (spriteX - cos) / cos;
					if (limit > col) col = limit;
					over = spriteY - (height2 << 12);
					if (over >= 0) {
						// The second axis is trimmed after the first, so its skip adds to both
						// coordinates and to pixel. If the two ranges do not overlap, col ends up
						// at or above 0 and the row draws nothing.
						int skip = (sin - over) / sin;
						col += skip;
						spriteX += cos * skip;
						spriteY += sin * skip;
						pixel += skip;
					}
					limit = (spriteY - sin) / sin;
					if (limit > col) col = limit;
					for (; col < 0; col++) {
						int color = pixels2[(spriteY >> 12) * width2 + (spriteX >> 12)];
						if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
						else pixel++;
						spriteX += cos;
						spriteY += sin;
					}
					rows++;
					srcX -= sin;
					srcY += cos;
					rowStart += Rasterizer2D.width;
				}
			} else {
				while (rows < 0) {
					int spriteX = (cos * firstX >> 4) + srcX;
					int spriteY = (sin * firstX >> 4) + srcY;
					int over = spriteX - (width2 << 12);
					int col;
					int pixel;
					if (over >= 0) {
						int skip = (cos - over) / cos;
						col = cols + skip;
						spriteX += cos * skip;
						spriteY += sin * skip;
						pixel = skip + rowStart;
					} else {
						col = cols;
						pixel = rowStart;
					}
					int limit = (spriteX - cos) / cos;
					if (limit > col) col = limit;
					if (spriteY < 0) {
						int skip = (sin - 1 - spriteY) / sin;
						col += skip;
						spriteX += cos * skip;
						spriteY += sin * skip;
						pixel += skip;
					}
					limit = (spriteY + 1 - (height2 << 12) - sin) / sin;
					if (limit > col) col = limit;
					for (; col < 0; col++) {
						int color = pixels2[(spriteY >> 12) * width2 + (spriteX >> 12)];
						if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
						else pixel++;
						spriteX += cos;
						spriteY += sin;
					}
					rows++;
					srcX -= sin;
					srcY += cos;
					rowStart += Rasterizer2D.width;
				}
			}
		} else if (sin == 0) {
			while (rows < 0) {
				int spriteX = (cos * firstX >> 4) + srcX;
				if (srcY >= 0 && srcY - (height2 << 12) < 0) {
					int col;
					int pixel;
					if (spriteX < 0) {
						int skip = (cos - 1 - spriteX) / cos;
						col = cols + skip;
						spriteX += cos * skip;
						pixel = skip + rowStart;
					} else {
						col = cols;
						pixel = rowStart;
					}
					int limit = (spriteX + 1 - (width2 << 12) - cos) / cos;
					if (limit > col) col = limit;
					for (; col < 0; col++) {
						int color = pixels2[(srcY >> 12) * width2 + (spriteX >> 12)];
						if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
						else pixel++;
						spriteX += cos;
					}
				}
				rows++;
				srcY += cos;
				rowStart += Rasterizer2D.width;
			}
		} else if (sin < 0) {
			while (rows < 0) {
				int spriteX = (cos * firstX >> 4) + srcX;
				int spriteY = (sin * firstX >> 4) + srcY;
				int col;
				int pixel;
				if (spriteX < 0) {
					int skip = (cos - 1 - spriteX) / cos;
					col = cols + skip;
					spriteX += cos * skip;
					spriteY += sin * skip;
					pixel = skip + rowStart;
				} else {
					col = cols;
					pixel = rowStart;
				}
				int limit = (spriteX + 1 - (width2 << 12) - cos) / cos;
				if (limit > col) col = limit;
				int over = spriteY - (height2 << 12);
				if (over >= 0) {
					int skip = (sin - over) / sin;
					col += skip;
					spriteX += cos * skip;
					spriteY += sin * skip;
					pixel += skip;
				}
				limit = (spriteY - sin) / sin;
				if (limit > col) col = limit;
				for (; col < 0; col++) {
					int color = pixels2[(spriteY >> 12) * width2 + (spriteX >> 12)];
					if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
					else pixel++;
					spriteX += cos;
					spriteY += sin;
				}
				rows++;
				srcX -= sin;
				srcY += cos;
				rowStart += Rasterizer2D.width;
			}
		} else {
			while (rows < 0) {
				int spriteX = (cos * firstX >> 4) + srcX;
				int spriteY = (sin * firstX >> 4) + srcY;
				int col;
				int pixel;
				if (spriteX < 0) {
					int skip = (cos - 1 - spriteX) / cos;
					col = cols + skip;
					spriteX += cos * skip;
					spriteY += sin * skip;
					pixel = skip + rowStart;
				} else {
					col = cols;
					pixel = rowStart;
				}
				int limit = (spriteX + 1 - (width2 << 12) - cos) / cos;
				if (limit > col) col = limit;
				if (spriteY < 0) {
					int skip = (sin - 1 - spriteY) / sin;
					col += skip;
					spriteX += cos * skip;
					spriteY += sin * skip;
					pixel += skip;
				}
				limit = (spriteY + 1 - (height2 << 12) - sin) / sin;
				if (limit > col) col = limit;
				for (; col < 0; col++) {
					int color = pixels2[(spriteY >> 12) * width2 + (spriteX >> 12)];
					if (color != 0) Rasterizer2D.pixels[pixel++] = color | 0xff000000;
					else pixel++;
					spriteX += cos;
					spriteY += sin;
				}
				rows++;
				srcX -= sin;
				srcY += cos;
				rowStart += Rasterizer2D.width;
			}
		}
	}


	/**
	 * Draws at the sprite's offset position with the same clipping as draw. Each non-zero pixel is
	 * mixed with the buffer, weighting the sprite by alpha and the existing pixel by 256 - alpha,
	 * and the result is passed through Client.writePixel.
	 */
	public final void drawAlpha(int x, int y, int alpha) {
		x += offsetX;
		y += offsetY;
		int dst = x + y * Rasterizer2D.width;
		int srcWidth = width2;
		int srcHeight = height2;
		int dstW = Rasterizer2D.width - srcWidth;
		int srcSkip = 0;
		int srcW = 0;
		if (y < Rasterizer2D.clipMinY) {
			int dY = Rasterizer2D.clipMinY - y;
			srcHeight -= dY;
			y = Rasterizer2D.clipMinY;
			srcW += dY * srcWidth;
			dst += dY * Rasterizer2D.width;
		}
		if (y + srcHeight > Rasterizer2D.clipMaxY) srcHeight -= (y + srcHeight) - Rasterizer2D.clipMaxY;
		if (x < Rasterizer2D.clipMinX) {
			int dX = Rasterizer2D.clipMinX - x;
			srcWidth -= dX;
			x = Rasterizer2D.clipMinX;
			srcW += dX;
			dst += dX;
			dstW += dX;
			srcSkip += dX;
		}
		if (x + srcWidth > Rasterizer2D.clipMaxX) {
			int dX = (x + srcWidth) - Rasterizer2D.clipMaxX;
			srcWidth -= dX;
			srcSkip += dX;
			dstW += dX;
		}
		if (srcWidth <= 0 || srcHeight <= 0) return;
		int[] dstPixels = Rasterizer2D.pixels;
		int[] sprite = pixels2;
		int a2 = 256 - alpha;
		for (int loopY = -srcHeight; loopY < 0; loopY++) {
			for (int loopX = -srcWidth; loopX < 0; loopX++) {
				int color = sprite[srcW++];
				if (color != 0) {
					int dstColor = dstPixels[dst];
					Client.writePixel(dst++, ((((color & 0xff00ff) * alpha + (dstColor & 0xff00ff) * a2) & 0xff00ff00) + (((color & 0xff00) * alpha + (dstColor & 0xff00) * a2) & 0xff0000)) >> 8, dstPixels);
				} else
					dst++;
			}

			dst += dstW;
			srcW += srcSkip;
		}
	}


	/**
	 * Copies every pixel of the clipped rectangle with the alpha byte forced full, including zero
	 * pixels, which come out as opaque black instead of being skipped.
	 */
	public final void drawFast(int x, int y) {
		x += offsetX;
		y += offsetY;
		int dst = x + y * Rasterizer2D.width;
		int srcWidth = width2;
		int srcHeight = height2;
		int dstW = Rasterizer2D.width - srcWidth;
		int srcSkip = 0;
		int srcW = 0;
		if (y < Rasterizer2D.clipMinY) {
			int dY = Rasterizer2D.clipMinY - y;
			srcHeight -= dY;
			y = Rasterizer2D.clipMinY;
			srcW += dY * srcWidth;
			dst += dY * Rasterizer2D.width;
		}
		if (y + srcHeight > Rasterizer2D.clipMaxY) srcHeight -= (y + srcHeight) - Rasterizer2D.clipMaxY;
		if (x < Rasterizer2D.clipMinX) {
			int dX = Rasterizer2D.clipMinX - x;
			srcWidth -= dX;
			x = Rasterizer2D.clipMinX;
			srcW += dX;
			dst += dX;
			dstW += dX;
			srcSkip += dX;
		}
		if (x + srcWidth > Rasterizer2D.clipMaxX) {
			int dX = (x + srcWidth) - Rasterizer2D.clipMaxX;
			srcWidth -= dX;
			srcSkip += dX;
			dstW += dX;
		}
		if (srcWidth <= 0 || srcHeight <= 0) return;
		int[] dstPixels = Rasterizer2D.pixels;
		int[] sprite = pixels2;
		for (int loopY = -srcHeight; loopY < 0; loopY++) {
			int end = srcWidth + dst;
			// Stopping at end - 3 guarantees that four writes still fit in the row. A 10-wide row
			// takes two unrolled passes and then two single writes.
			while (dst < end - 3) {
				dstPixels[dst++] = sprite[srcW++] | 0xFF000000;
				dstPixels[dst++] = sprite[srcW++] | 0xFF000000;
				dstPixels[dst++] = sprite[srcW++] | 0xFF000000;
				dstPixels[dst++] = sprite[srcW++] | 0xFF000000;
			}

			while (dst < end)
				dstPixels[dst++] = sprite[srcW++] | 0xFF000000;

			dst += dstW;
			srcW += srcSkip;
		}
	}


	/**
	 * Uses the same clipping as draw but keeps transparent pixels unwritten. The inner work is
	 * split into groups of four plus a remainder.
	 */
	public final void drawOpaque(int x, int y) {
		x += offsetX;
		y += offsetY;
		int dst = x + y * Rasterizer2D.width;
		int srcWidth = width2;
		int srcHeight = height2;
		int dstW = Rasterizer2D.width - srcWidth;
		int srcSkip = 0;
		int srcW = 0;
		if (y < Rasterizer2D.clipMinY) {
			int dY = Rasterizer2D.clipMinY - y;
			srcHeight -= dY;
			y = Rasterizer2D.clipMinY;
			srcW += dY * srcWidth;
			dst += dY * Rasterizer2D.width;
		}
		if (y + srcHeight > Rasterizer2D.clipMaxY) srcHeight -= (y + srcHeight) - Rasterizer2D.clipMaxY;
		if (x < Rasterizer2D.clipMinX) {
			int dX = Rasterizer2D.clipMinX - x;
			srcWidth -= dX;
			x = Rasterizer2D.clipMinX;
			srcW += dX;
			dst += dX;
			dstW += dX;
			srcSkip += dX;
		}
		if (x + srcWidth > Rasterizer2D.clipMaxX) {
			int dX = (x + srcWidth) - Rasterizer2D.clipMaxX;
			srcWidth -= dX;
			srcSkip += dX;
			dstW += dX;
		}
		if (srcWidth <= 0 || srcHeight <= 0) return;
		int[] dstPixels = Rasterizer2D.pixels;
		int[] sprite = pixels2;
		// loopX1 counts groups of four and loopX2 the leftover pixels. A width of 10 gives -2 and
		// -2.
		int loopX1 = -(srcWidth >> 2);
		int loopX2 = -(srcWidth & 3);
		int color;
		for (int loopY = -srcHeight; loopY < 0; loopY++) {
			for (int loopX = loopX1; loopX < 0; loopX++) {
				color = sprite[srcW++];
				if (color != 0) dstPixels[dst++] = color | 0xff000000;
				else dst++;
				color = sprite[srcW++];
				if (color != 0) dstPixels[dst++] = color | 0xff000000;
				else dst++;
				color = sprite[srcW++];
				if (color != 0) dstPixels[dst++] = color | 0xff000000;
				else dst++;
				color = sprite[srcW++];
				if (color != 0) dstPixels[dst++] = color | 0xff000000;
				else dst++;
			}

			for (int loopX = loopX2; loopX < 0; loopX++) {
				color = sprite[srcW++];
				if (color != 0) dstPixels[dst++] = color | 0xff000000;
				else dst++;
			}

			dst += dstW;
			srcW += srcSkip;
		}
	}

	// Draws the sprite rotated and zoomed, only where each screen row lies inside its span from lineStarts/lineWidths.
	public final void drawRotatedClipped(int x, int y, int width, int height, int centerX, int centerY, int angle, int zoom,
										 int lineOffsetX, int lineOffsetY, int[] lineStarts, int[] lineWidths) {
		// An exception from any array access ends the draw silently, keeping whatever pixels were
		// already written. The destination has no clip-rectangle test here.
		try {
			int negWidth = -width;
			int xOff = negWidth / 2;
			int yOff = -height / 2;
			// The angle is divided by a fixed factor to get the radians passed to Math.sin and
			// Math.cos.
			double radian = angle / 326.11;
			int s_2 = (int) (Math.sin(radian) * 65536.0);
			int c_2 = (int) (Math.cos(radian) * 65536.0);
			long scale = zoom;
			// The 16.16 steps are shifted up by 8 and divided by zoom, so zoom 256 leaves them
			// unchanged and zoom 512 halves the step, drawing the sprite twice as large.
			s_2 = (int) (((long) s_2 << 8) / scale);
			c_2 = (int) (((long) c_2 << 8) / scale);
			// startX is the source x at the top-left destination pixel: the centre plus the
			// rotated (-width/2, -height/2) offset. startY comes from
			// SpriteMath.instance.rotatedStart with the matching terms.
			int startX = yOff * s_2 + (xOff * c_2 + (centerX << 16));
			int startY = SpriteMath.instance.rotatedStart(xOff, s_2, yOff * c_2, centerY << 16);
			int dst = x + y * Rasterizer2D.width;
			for (int row = 0; row < height; row++) {
				int line = y + row - lineOffsetY;
				// A row is drawn only when its line index falls inside lineStarts and that entry
				// is non-negative. A negative entry masks out the whole row.
				if (line >= 0 && line < lineStarts.length && lineStarts[line] >= 0) {
					int destY1 = startY;
					int dst1 = dst;
					int destX1 = startX;
					for (int col = negWidth; col < 0; col++) {
						// col runs from -width to -1, so this is the screen column relative to
						// lineOffsetX. It must fall in [start, start + width) for that line.
						int screenX = x + width + col - lineOffsetX;
						int start = lineStarts[line];
						if (screenX >= start && screenX < start + lineWidths[line]) {
							int x_ = destX1 >> 16;
							int y_ = destY1 >> 16;
							if (x_ >= 0 && x_ < this.width2 && y_ >= 0 && y_ < height2) {
								int color = pixels2[x_ + y_ * this.width2];
								if (color != 0)
									Rasterizer2D.pixels[dst1] = color | 0xff000000;
							}
						}
						dst1++;
						destX1 += c_2;
						destY1 -= s_2;
					}
				}
				// Each destination row moves the source start by (s, c), and each column moves it
				// by (c, -s).
				startX += s_2;
				startY += c_2;
				dst += Rasterizer2D.width;
			}
		} catch (Exception ignored) {
		}
	}


	/**
	 * Rotates by angle in radians, fixed at 1:1 scale, and writes a width by height block whose
	 * top-left is (x, y). Like drawRotatedClipped, a thrown exception silently stops the draw.
	 */
	public final void drawRotated(int x, int y, int width, int height, int centerX, int centerY, double angle) {
		try {
			// For angles within a quarter turn of zero, the source centre moves by one pixel on
			// each axis where the buffer's width or height is odd.
			if (angle < Math.PI / 2 || angle > Math.PI * 3 / 2) {
				if (Rasterizer2D.width % 2 != 0)
					centerX += 1;
				if (Rasterizer2D.height % 2 != 0)
					centerY += 1;
			}
			int negWidth = -width;
			int x0 = negWidth / 2;
			int y0 = -height / 2;
			int s = (int) (Math.sin(angle) * 65536.0);
			int c = (int) (Math.cos(angle) * 65536.0);
			// Shifting up by 8 and dividing by 256 leaves s and c as plain 16.16 sine and cosine.
			long scale = 256;
			s = (int) (((long) s << 8) / scale);
			c = (int) (((long) c << 8) / scale);

			int xx = y0 * s + (x0 * c + (centerX << 16));
			int yx = SpriteMath.instance.rotatedStart(x0, s, y0 * c, centerY << 16);
			int dst = x + y * Rasterizer2D.width;

			for (int row = 0; row < height; row++) {
				int xs = xx;
				int ys = yx;
				int dstN = dst;
				for (int col = negWidth; col < 0; col++) {
					int x1 = xs >> 16;
					int y1 = ys >> 16;
					if (x1 >= 0 && x1 < this.width2 && y1 >= 0 && y1 < this.height2) {
						int index = x1 + y1 * this.width2;
						// The index is checked against the array length as well, so a pixels2
						// shorter than width2 * height2 cannot be read past its end.
						if (index >= 0 && index < pixels2.length) {
							int color = pixels2[index];
							if (color != 0)
								Rasterizer2D.pixels[dstN] = color | 0xff000000;
						}
					}
					dstN++;
					xs += c;
					ys -= s;
				}
				xx += s;
				yx += c;
				dst += Rasterizer2D.width;
			}
		} catch (Exception ignored) {
		}
	}


}
