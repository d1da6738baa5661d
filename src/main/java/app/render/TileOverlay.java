/*
 * Fills a screen rectangle in Rasterizer2D with a repeating two-colour pattern from a byte mask
 * picked by shape and rotation, clipped to the screen. Nonzero mask bytes paint colorOn and zero
 * bytes paint colorOff. When both colours have alpha 255 the pixels are overwritten; otherwise
 * they are blended with what is there.
 */
package app.render;

import osrs.Client;

public final class TileOverlay
{
	public int plane;

	public byte[][][] tileTextures;

	public final void drawOverlay(int x, int y, int colorOff, int colorOn, int width, int height, int shape, int rotation)
	{
		if (shape == 0 || this.plane == 0 || this.tileTextures == null)
		{
			return;
		}

		// Shapes 9 to 11 reuse other masks at a turned rotation. For example, shape 10 at rotation
		// 2 gives (2 + 3) & 3 = 1, so the mask is tileTextures[0][1].
		if (shape == 9)
		{
			rotation = rotation + 1 & 3;
		}

		if (shape == 10)
		{
			rotation = rotation + 3 & 3;
		}

		if (shape == 11)
		{
			rotation = rotation + 3 & 3;
		}

		if (shape == 9 || shape == 10)
		{
			shape = 1;
		}

		if (shape == 11)
		{
			shape = 8;
		}

		byte[] mask = this.tileTextures[shape - 1][rotation];
		Client.renderContext.getClass();

		if (width + x < 0 || height + y < 0 || x >= Rasterizer2D.width || y >= Rasterizer2D.height)
		{
			return;
		}

		int startCol = 0;
		int startRow = 0;
		int renderWidth = width + x;
		int renderHeight = height + y;

		// Example: x = -5 with width 20 skips 5 mask columns and draws 15 columns from screen
		// column 0. The checks below trim anything past the right or bottom edge.
		if (x < 0)
		{
			startCol = -x;
		}
		else
		{
			renderWidth = width;
		}

		if (y < 0)
		{
			startRow = -y;
		}
		else
		{
			renderHeight = height;
		}

		if (renderWidth + x + startCol > Rasterizer2D.width)
		{
			renderWidth = Rasterizer2D.width - x - startCol;
		}

		if (renderHeight + y + startRow > Rasterizer2D.height)
		{
			renderHeight = Rasterizer2D.height - y - startRow;
		}

		// plane is the mask's row width, so the modulo indexing below repeats the mask across the
		// rectangle.
		int rows = mask.length / this.plane;
		// stride moves idx from the end of one drawn row to the start of the next.
		int stride = Rasterizer2D.width - renderWidth;
		int firstRow = startRow + y;
		int firstCol = x + startCol;
		int idx = Rasterizer2D.width * firstRow + firstCol;

		if (colorOff >>> 24 == 255 && colorOn >>> 24 == 255)
		{
			for (int row = firstRow; row < firstRow + renderHeight; ++row)
			{
				for (int col = firstCol; col < firstCol + renderWidth; ++col)
				{
					int maskIdx = row - y;
					int cycledRow = maskIdx % rows;
					int maskCol = col - x;

					if (mask[cycledRow * this.plane + maskCol % this.plane] != 0)
					{
						Rasterizer2D.pixels[idx++] = colorOn;
					}
					else
					{
						Rasterizer2D.pixels[idx++] = colorOff;
					}
				}

				idx += stride;
			}
		}
		else
		{
			for (int row = firstRow; row < firstRow + renderHeight; ++row)
			{
				for (int col = firstCol; col < firstCol + renderWidth; ++col)
				{
					int maskIdx = row - y;
					int cycledRow = maskIdx % rows;
					int maskCol = col - x;
					int argb;

					if (mask[cycledRow * this.plane + maskCol % this.plane] != 0)
					{
						argb = colorOn;
					}
					else
					{
						argb = colorOff;
					}

					// The blend gives the colour srcAlpha parts and the existing pixel 255 -
					// srcAlpha parts, then shifts right by 8.
					int srcAlpha = argb >>> 24;
					int dstAlpha = 255 - srcAlpha;
					int existing = Rasterizer2D.pixels[idx];
					Rasterizer2D.pixels[idx] = ((dstAlpha * (existing & 16711935) + srcAlpha * (argb & 16711935) & -16711936)
						+ (dstAlpha * (existing & 65280) + srcAlpha * (argb & 65280) & 16711680))
						>> 8;
					++idx;
				}

				idx += stride;
			}
		}
	}
}
