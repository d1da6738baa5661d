/*
 * Draws a palette-indexed sprite into the Rasterizer2D pixels inside its clip rectangle. pixels3
 * holds width3 by height3 byte indices into palette. Index 0 is transparent; other indices are
 * written opaque by OR-ing in 0xFF000000. offsetX and offsetY place the trimmed image inside an
 * originalWidth by originalHeight canvas. drawClipped copies at 1:1, drawScaled resamples to a
 * target size in 16.16 fixed point, and adjustColor shifts the palette that both use.
 */
package app.render;

public final class IndexedSprite2 extends Rasterizer2D {
    public int width3;
    public int height3;
    public int[] palette;
    public byte[] pixels3;
    public int originalWidth;
    public int originalHeight;
    public int offsetX;
    public int offsetY;

    public final void drawClipped(int x, int y) {
        x += offsetX;
        y += offsetY;
        // dest and src are linear row-major indices. The skip values are added after each row to
        // reach the next row's first visible pixel.
        int dest = x + y * width;
        int src = 0;
        int rows = height3;
        int cols = width3;
        int destSkip = width - cols;
        int srcSkip = 0;
        int clip;
        if (y < clipMinY) {
            // Clipping the top drops whole rows from both images. For example, starting 3 rows
            // above clipMinY with 10 columns advances src by 30.
            clip = clipMinY - y;
            rows -= clip;
            y = clipMinY;
            src += clip * cols;
            dest += clip * width;
        }

        if (y + rows > clipMaxY) {
            rows -= y + rows - clipMaxY;
        }

        if (x < clipMinX) {
            // Left clipping skips columns at the start of every row, so both skips grow by the
            // same amount to keep the next row aligned.
            clip = clipMinX - x;
            cols -= clip;
            x = clipMinX;
            src += clip;
            dest += clip;
            srcSkip += clip;
            destSkip += clip;
        }

        if (x + cols > clipMaxX) {
            // Right clipping only shortens the row, and the cut pixels are added to both skips.
            clip = x + cols - clipMaxX;
            cols -= clip;
            srcSkip += clip;
            destSkip += clip;
        }

        // Nothing is drawn when the clip removes every row or column.
        if (cols > 0 && rows > 0) {
            int[] target = pixels;
            byte[] indices = pixels3;
            int[] colors = palette;
            // four pixels per iteration, then the remainder
            int blocks = -(cols >> 2);
            // Both counters are negative and count up to 0. For example, 10 columns give -2 blocks
            // of four and -2 remaining pixels.
            int remainder = -(cols & 3);

            for (int row = -rows; row < 0; ++row) {
                int col;
                for (col = blocks; col < 0; ++col) {
                    if (indices[src++] != 0) {
                        // Masking with 255 turns indices 128 to 255 into positive palette offsets
                        // instead of negative ones.
                        target[dest++] = colors[indices[src - 1] & 255] | -16777216;
                    } else {
                        ++dest;
                    }

                    if (indices[src++] != 0) {
                        target[dest++] = colors[indices[src - 1] & 255] | -16777216;
                    } else {
                        ++dest;
                    }

                    if (indices[src++] != 0) {
                        target[dest++] = colors[indices[src - 1] & 255] | -16777216;
                    } else {
                        ++dest;
                    }

                    if (indices[src++] != 0) {
                        target[dest++] = colors[indices[src - 1] & 255] | -16777216;
                    } else {
                        ++dest;
                    }
                }

                for (col = remainder; col < 0; ++col) {
                    if (indices[src++] != 0) {
                        target[dest++] = colors[indices[src - 1] & 255] | -16777216;
                    } else {
                        ++dest;
                    }
                }

                dest += destSkip;
                src += srcSkip;
            }

        }
    }

    /**
     * Adds the deltas to every palette entry and clamps each channel to 0..255; for example red
     * 240 plus 32 becomes 255. The entries are written back without alpha, and the change is
     * permanent for every later draw.
     */
    public final void adjustColor(int red, int green, int blue) {
        for (int index = 0; index < palette.length; ++index) {
            int color = palette[index];
            int r = (color >> 16 & 255) + red;
            if (r < 0) {
                r = 0;
            } else if (r > 255) {
                r = 255;
            }

            int g = (color >> 8 & 255) + green;
            if (g < 0) {
                g = 0;
            } else if (g > 255) {
                g = 255;
            }

            int b = (color & 255) + blue;
            if (b < 0) {
                b = 0;
            } else if (b > 255) {
                b = 255;
            }

            palette[index] = (r << 16) + (g << 8) + b;
        }

    }

    public final void drawScaled(int x, int y, int drawWidth, int drawHeight) {
        int srcWidth = width3;
        int srcHeight = height3;
        int fullWidth = originalWidth;
        int fullHeight = originalHeight;
        // 16.16 fixed-point source steps per destination pixel
        int stepX = (fullWidth << 16) / drawWidth;
        int stepY = (fullHeight << 16) / drawHeight;
        int srcX = 0;
        int srcY = 0;
        int skip;
        if (offsetX > 0) {
            // Skips ceil(offset/step) destination pixels for the trimmed margin, and srcX keeps
            // the fractional remainder. For example, offsetX 3 with stepX 32768 gives skip 6 and
            // srcX 0.
            skip = ((offsetX << 16) + stepX - 1) / stepX;
            x += skip;
            srcX = skip * stepX - (offsetX << 16);
        }

        if (offsetY > 0) {
            skip = ((offsetY << 16) + stepY - 1) / stepY;
            y += skip;
            srcY = skip * stepY - (offsetY << 16);
        }

        if (srcWidth < fullWidth) {
            // When the stored image is narrower than the canvas, only the destination pixels that
            // land inside stored data are drawn, rounded up. For example, srcWidth 20 with stepX
            // 32768 gives drawWidth 40.
            drawWidth = ((srcWidth << 16) - srcX + stepX - 1) / stepX;
        }

        if (srcHeight < fullHeight) {
            drawHeight = ((srcHeight << 16) - srcY + stepY - 1) / stepY;
        }

        int dest = x + y * width;
        int destSkip = width - drawWidth;
        int clip;
        if (y + drawHeight > clipMaxY) {
            clip = y + drawHeight - clipMaxY;
            drawHeight -= clip;
        }

        if (y < clipMinY) {
            // Top and left clipping advance the fixed-point source position by one step per
            // clipped destination pixel. Bottom and right clipping only shorten the output.
            clip = clipMinY - y;
            drawHeight -= clip;
            dest += clip * width;
            srcY += stepY * clip;
        }

        if (x + drawWidth > clipMaxX) {
            clip = x + drawWidth - clipMaxX;
            drawWidth -= clip;
            destSkip += clip;
        }

        if (x < clipMinX) {
            clip = clipMinX - x;
            drawWidth -= clip;
            dest += clip;
            srcX += stepX * clip;
            destSkip += clip;
        }

        int startX = srcX;
        int[] target = pixels;
        byte[] indices = pixels3;
        int[] colors = palette;

        for (int row = -drawHeight; row < 0; ++row) {
            // The source row is the integer part of srcY. Every destination row restarts at
            // startX, so each row samples the same columns.
            int rowOffset = (srcY >> 16) * srcWidth;
            int column = startX;

            for (int col = -drawWidth; col < 0; ++col) {
                byte index = indices[(column >> 16) + rowOffset];
                if (index != 0) {
                    target[dest++] = colors[index & 255] | -16777216;
                } else {
                    ++dest;
                }

                column += stepX;
            }

            srcY += stepY;
            dest += destSkip;
        }

    }
}
