/*
 * Draws 2D primitives in software into one statically bound, row-major pixel array, with a float
 * depth buffer laid out the same way that can be zeroed. bind installs the arrays and dimensions
 * and resets the clip rectangle. The drawing methods then read width, pixels and the clip bounds,
 * which setClip, intersectClip, saveClip and loadClip manage, with min edges inclusive and max
 * edges exclusive. Most opaque writes store the colour with an 0xFF alpha byte, while most blended
 * writes mix with the existing pixel and go through Client.writePixel. drawThickLine and drawRect
 * build on drawLine, drawHorizontalLine, drawVerticalLine and setPixel, and clear finishes by
 * calling clearDepth.
 */
package app.render;

import osrs.Client;

/**
 * Every member is static, so one bound target is shared by all callers; calling bind redirects all
 * later drawing and resets the clip at the same time.
 */
public abstract class Rasterizer2D extends LinkedNode2 {

    /**
     * Depth values indexed like pixels (width * y + x); may be null, in which case clearDepth does
     * nothing.
     */
    public static float[] depthBuffer;
    /**
     * Pixel (x, y) lives at width * y + x, packed as 0xAARRGGBB; the array must hold at least
     * width * height entries.
     */
    public static int[] pixels;
    /**
     * Row stride of both buffers, and the right edge used when clamping the clip.
     */
    public static int width;
    public static int height;
    /**
     * Clip rectangle: clipMinX and clipMinY are inclusive, clipMaxX and clipMaxY exclusive,
     * matching the x < clipMaxX style tests in the drawing methods.
     */
    public static int clipMinX;
    public static int clipMinY;
    public static int clipMaxX;
    public static int clipMaxY;

    /**
     * Opens the clip to the whole bound buffer; no clamping is needed because these bounds already
     * equal the buffer size.
     */
    public static void resetClip() {
        clipMinX = 0;
        clipMinY = 0;
        clipMaxX = width;
        clipMaxY = height;
    }

    /**
     * Restores a clip saved by saveClip, reading minX, minY, maxX, maxY from indices 0 to 3; the
     * values are taken as given with no clamping, so the array should come from saveClip or
     * already lie inside the buffer.
     */
    public static void loadClip(int[] bounds) {
        clipMinX = bounds[0];
        clipMinY = bounds[1];
        clipMaxX = bounds[2];
        clipMaxY = bounds[3];
    }

    /**
     * Writes the current clip into a caller-owned array of at least four ints, in the order
     * loadClip reads; saving before intersectClip and loading afterwards lets a nested region
     * narrow the clip and then undo it.
     */
    public static void saveClip(int[] bounds) {
        bounds[0] = clipMinX;
        bounds[1] = clipMinY;
        bounds[2] = clipMaxX;
        bounds[3] = clipMaxY;
    }

    /**
     * Clamps each edge only to the buffer, e.g. setClip(-5, 10, 900, 50) on an 800x600 target
     * stores 0, 10, 800, 50; min is not compared with max.
     */
    public static void setClip(int minX, int minY, int maxX, int maxY) {
        if (minX < 0) minX = 0;

        if (minY < 0) minY = 0;

        if (maxX > width) maxX = width;

        if (maxY > height) maxY = height;

        clipMinX = minX;
        clipMinY = minY;
        clipMaxX = maxX;
        clipMaxY = maxY;
    }

    /**
     * Installs a new target and resets the clip to all of it through setClip; pixels and, when
     * non-null, newDepthBuffer are indexed width * y + x and should hold newWidth * newHeight
     * entries.
     */
    public static void bind(int newWidth, int newHeight, float[] newDepthBuffer, int[] newPixels) {
        Rasterizer2D.pixels = newPixels;
        width = newWidth;
        height = newHeight;
        Rasterizer2D.depthBuffer = newDepthBuffer;
        setClip(0, 0, newWidth, newHeight);
    }

    /**
     * Narrows the clip to its overlap with the given rectangle: each edge only moves inward, so
     * repeated calls never widen it.
     */
    public static void intersectClip(int minX, int minY, int maxX, int maxY) {
        if (clipMinX < minX) clipMinX = minX;

        if (clipMinY < minY) clipMinY = minY;

        if (clipMaxX > maxX) clipMaxX = maxX;

        if (clipMaxY > maxY) clipMaxY = maxY;
    }

    /**
     * Draws length pixels downward from (x, y). A column outside the clip is skipped whole, and a
     * start above clipMinY shortens the run, e.g. y = -3, length 10, clipMinY 0 gives y 0 and
     * length 7; a run left at zero or below draws nothing.
     */
    public static void drawVerticalLine(int x, int y, int length, int colour) {
        if (x >= clipMinX && x < clipMaxX) {
            if (y < clipMinY) {
                length -= clipMinY - y;
                y = clipMinY;
            }

            if (y + length > clipMaxY) length = clipMaxY - y;

            int offset = width * y + x;

            // Adding width per step moves one row down in the row-major buffer.
            for (int i = 0; i < length; ++i) pixels[width * i + offset] = 0xFF000000 | colour;

        }
    }

    /**
     * Draws a line widened by splitting thickness into before = thickness / 2 and after =
     * thickness - before, e.g. 1 and 2 for thickness 3. Horizontal and vertical lines fill a
     * clipped block, shallow and steep slopes sweep the major axis in 16.16 fixed point drawing a
     * perpendicular run per step, and exact 45-degree lines are plotted pixel by pixel.
     */
    public static void drawThickLine(int x0, int y0, int x1, int y1, int thickness, int colour) {
        // Alpha is forced once here so the diagonal case, where setPixel stores colour unchanged,
        // also writes opaque pixels.
        colour |= 0xFF000000;
        // Thickness 1 or less falls back to the single-pixel drawLine.
        if (thickness <= 1) {
            drawLine(x0, y0, x1, y1, colour);
        } else {
            int before = thickness / 2;
            int after = thickness - before;
            int dx = x1 - x0;
            int dy = y1 - y0;
            if (dy == 0) {
                // Ordering the endpoints makes the inclusive x range below run left to right.
                if (x0 > x1) {
                    int swap = x1;
                    x1 = x0;
                    x0 = swap;
                }

                // Rows y0 - before through y0 + after inclusive, cut to the clip; the -1 turns the
                // exclusive clipMaxY into an inclusive bound, and the +1 in the loop turns the
                // inclusive endX back into a count.
                int startY = Math.max(y0 - before, clipMinY);
                int endY = Math.min(y0 + after, clipMaxY - 1);
                if (startY <= endY) {
                    int startX = Math.max(x0, clipMinX);
                    int endX = Math.min(x1, clipMaxX - 1);
                    if (startX <= endX) {
                        for (int y = startY; y <= endY; ++y) drawHorizontalLine(startX, y, endX - startX + 1, colour);

                    }
                }
            } else if (dx == 0) {
                if (y0 > y1) {
                    int swap = y1;
                    y1 = y0;
                    y0 = swap;
                }

                // Same as the horizontal case with the axes swapped: columns x0 - before to x0 +
                // after, each a vertical run over the sorted y range.
                int startX = Math.max(x0 - before, clipMinX);
                int endX = Math.min(x0 + after, clipMaxX - 1);
                if (startX <= endX) {
                    int startY = Math.max(y0, clipMinY);
                    int endY = Math.min(y1, clipMaxY - 1);
                    if (startY <= endY) {
                        for (int x = startX; x <= endX; ++x) drawVerticalLine(x, startY, endY - startY + 1, colour);

                    }
                }
            } else {
                int absDx = Math.abs(dx);
                int absDy = Math.abs(dy);
                // A 45-degree line takes absDx + 1 steps; at each step every offset from -before
                // to after - 1 is moved along the perpendicular (-stepY, stepX).
                if (absDx == absDy) {
                    int stepX = -1;
                    if (dx >= 0) stepX = 1;

                    int stepY = -1;
                    if (dy >= 0) stepY = 1;

                    for (int step = 0; step <= absDx; ++step) {
                        for (int offset = -before; offset <= after - 1; ++offset) {
                            int px = -stepY * offset + x0;
                            int py = stepX * offset + y0;
                            // Each offset writes the point and its neighbour one step along x,
                            // plus the pixel to its right on odd steps; setPixel clips each write.
                            setPixel(px, py, colour);
                            if ((step & 1) != 0) setPixel(px + 1, py, colour);

                            setPixel(px + stepX, py, colour);
                        }

                        x0 += stepX;
                        y0 += stepY;
                    }
                } else if (absDx >= absDy) {
                    // Swapping leaves x1 as the smaller x; the loop walks x1 up to x0, and length
                    // = x0 - x1 is positive because dx is non-zero here.
                    if (x1 >= x0) {
                        int swap = x1;
                        x1 = x0;
                        x0 = swap;
                        swap = y1;
                        y1 = y0;
                        y0 = swap;
                    }

                    int length = x0 - x1;
                    // 16.16 fixed-point y position, rounded to the pixel centre
                    int fixedY = (y1 << 16) + 32768;
                    // delta is the y change in 16.16 form; adding length / 2 before dividing
                    // rounds the slope to nearest, e.g. length 10, delta 196608 gives (5 + 196608)
                    // / 10 = 19661. Negative deltas are rounded on their magnitude and then
                    // negated, so both directions round alike.
                    int delta = y0 - y1 << 16;
                    int slope;
                    if (delta >= 0) {
                        slope = (length / 2 + delta) / length;
                    } else {
                        slope = -((length / 2 + -delta) / length);
                    }

                    // A start left of the clip jumps to clipMinX, with fixedY recomputed by
                    // Interpolation.Fixed.advance from the clip edge, old start, slope and old
                    // position instead of walking the skipped columns.
                    if (x1 < clipMinX) {
                        fixedY = Interpolation.Fixed.advance(clipMinX, x1, slope, fixedY);
                        x1 = clipMinX;
                    }

                    // Stopping at the clip's last column avoids walking columns that would all be
                    // rejected.
                    int endX = Math.min(x0, clipMaxX - 1);

                    while (x1 <= endX) {
                        int centreY = fixedY >> 16;
                        if (x1 >= clipMinX && x1 < clipMaxX) {
                            int startY = Math.max(centreY - before, clipMinY);
                            int endY = Math.min(centreY + after, clipMaxY - 1);
                            if (startY <= endY) drawVerticalLine(x1, startY, endY - startY + 1, colour);

                        }

                        ++x1;
                        fixedY += slope;
                    }
                } else {
                    // Mostly vertical: the same scheme with x and y exchanged, leaving y1 as the
                    // smaller y and sweeping rows while fixedX tracks the centre column.
                    if (y1 >= y0) {
                        int swap = x1;
                        x1 = x0;
                        x0 = swap;
                        swap = y1;
                        y1 = y0;
                        y0 = swap;
                    }

                    int length = y0 - y1;
                    // 16.16 fixed-point x position, rounded to the pixel centre
                    int fixedX = (x1 << 16) + 32768;
                    int delta = x0 - x1 << 16;
                    int slope;
                    if (delta >= 0) {
                        slope = (length / 2 + delta) / length;
                    } else {
                        slope = -((length / 2 + -delta) / length);
                    }

                    if (y1 < clipMinY) {
                        fixedX = Interpolation.Fixed.advance(clipMinY, y1, slope, fixedX);
                        y1 = clipMinY;
                    }

                    int endY = Math.min(y0, clipMaxY - 1);

                    // Each row gets a horizontal run from centreX - before to centreX + after, cut
                    // to the clip columns.
                    while (y1 <= endY) {
                        int centreX = fixedX >> 16;
                        if (y1 >= clipMinY && y1 < clipMaxY) {
                            int startX = Math.max(centreX - before, clipMinX);
                            int endX = Math.min(centreX + after, clipMaxX - 1);
                            if (startX <= endX) drawHorizontalLine(startX, y1, endX - startX + 1, colour);

                        }

                        ++y1;
                        fixedX += slope;
                    }
                }

            }
        }
    }

    /**
     * Outlines a rectangle with four one-pixel edges through the clipped span helpers; the bottom
     * and right edges sit at y + rectHeight - 1 and x + rectWidth - 1, and corners are written
     * twice.
     */
    public static void drawRect(int x, int y, int rectWidth, int rectHeight, int colour) {
        drawHorizontalLine(x, y, rectWidth, colour);
        drawHorizontalLine(x, y + rectHeight - 1, rectWidth, colour);
        drawVerticalLine(x, y, rectHeight, colour);
        drawVerticalLine(x + rectWidth - 1, y, rectHeight, colour);
    }

    /**
     * Fills a disc, one clipped horizontal span per row: alpha 0 draws nothing, 256 writes opaque
     * pixels, and other values mix colour * alpha with pixel * (256 - alpha). Span widths come
     * incrementally from integer error terms compared with radius squared, and a negative radius
     * is used as its absolute value.
     */
    public static void drawCircle(int centreX, int centreY, int radius, int colour, int alpha) {
        if (alpha != 0) {
            int span = 0;
            if (alpha == 256) {
                // Radius 0 writes only the centre pixel, and only when it is inside the clip.
                if (radius == 0) {
                    if (centreX >= clipMinX && centreY >= clipMinY && centreX < clipMaxX && centreY < clipMaxY) {
                        pixels[width * centreY + centreX] = 0xFF000000 | colour;
                        return;
                    }
                } else {
                    if (radius < 0) {
                        radius = -radius;
                    }

                    // Rows run from centreY - radius to centreY + radius inclusive, endRow being
                    // exclusive, both cut to the clip.
                    int row = centreY - radius;
                    if (row < clipMinY) {
                        row = clipMinY;
                    }

                    int endRow = centreY + radius + 1;
                    if (endRow > clipMaxY) {
                        endRow = clipMaxY;
                    }

                    // With dy the distance above the centre and span the half-width, rowError
                    // stays span² - span + dy² and columnError span² + dy² - dy, i.e. (span - ½)²
                    // + dy² and span² + (dy - ½)² less a quarter, so both compare with radiusSq in
                    // integers.
                    int radiusSq = radius * radius;
                    int dyTop = centreY - row;
                    int rowError = dyTop * dyTop;
                    int columnError = rowError - dyTop;
                    // Capping centreY at endRow stops the upper loop at the clip bottom when the
                    // centre lies below it.
                    if (centreY > endRow) centreY = endRow;

                    while (row < centreY) {
                        // The span widens while either test still falls inside the circle; it only
                        // grows as rows near the centre, so it is never reset.
                        while (columnError <= radiusSq || rowError <= radiusSq) {
                            rowError += span + span;
                            int nextSpan = span + 1;
                            columnError += span + nextSpan;
                            span = nextSpan;
                        }

                        // Upper rows cover centreX - span + 1 up to but not including centreX +
                        // span, i.e. 2 * span - 1 pixels.
                        int startX = centreX - span + 1;
                        if (startX < clipMinX) {
                            startX = clipMinX;
                        }

                        int endX = centreX + span;
                        if (endX > clipMaxX) {
                            endX = clipMaxX;
                        }

                        int offset = width * row + startX;

                        while (startX < endX) {
                            pixels[offset] = 0xFF000000 | colour;
                            ++startX;
                            ++offset;
                        }

                        ++row;
                        // Moving down one row lowers dy by 1; subtracting 2dy - 1 and 2(dy - 1)
                        // keeps both error terms exact without squaring again.
                        int nextDy = dyTop - 1;
                        rowError -= dyTop + nextDy;
                        columnError -= nextDy + nextDy;
                        dyTop = nextDy;
                    }

                    // The lower half reuses radius as the shrinking half-width, so the original
                    // survives only in radiusSq; the errors restart from dyBottom² + radius² less
                    // radius or less dyBottom.
                    int dyBottom = row - centreY;
                    int base = dyBottom * dyBottom + radiusSq;
                    int lowerRowError = base - radius;
                    int lowerColumnError = base - dyBottom;

                    while (row < endRow) {
                        // Narrow while both tests fall outside; for radius 2 at centre (10, 10),
                        // rows 8 to 12 get 3, 5, 5, 5 and 3 pixels.
                        while (lowerColumnError > radiusSq && lowerRowError > radiusSq) {
                            int nextRadius = radius - 1;
                            lowerColumnError -= radius + nextRadius;
                            lowerRowError -= nextRadius + nextRadius;
                            radius = nextRadius;
                        }

                        // Lower rows are inclusive, centreX - radius to centreX + radius, with
                        // endX capped at clipMaxX - 1.
                        int startX = centreX - radius;
                        if (startX < clipMinX) {
                            startX = clipMinX;
                        }

                        int endX = centreX + radius;
                        if (endX > clipMaxX - 1) {
                            endX = clipMaxX - 1;
                        }

                        int offset = width * row + startX;

                        while (startX <= endX) {
                            pixels[offset] = 0xFF000000 | colour;
                            ++startX;
                            ++offset;
                        }

                        ++row;
                        // Raising dyBottom by 1 adds 2dy to the column error and 2dy + 1 to the
                        // row error, keeping both in step.
                        lowerColumnError += dyBottom + dyBottom;
                        int nextDy = dyBottom + 1;
                        lowerRowError += dyBottom + nextDy;
                        dyBottom = nextDy;
                    }
                }
            } else {
                // Blended path: the same row walk, but each channel becomes (colour * alpha + old
                // * (256 - alpha)) >> 8, written through Client.writePixel.
                if (radius < 0) {
                    radius = -radius;
                }

                int inverse = 256 - alpha;
                // Colour channels are premultiplied by alpha once, outside the loops.
                int red = (colour >> 16 & 255) * alpha;
                int green = (colour >> 8 & 255) * alpha;
                int blue = (colour & 255) * alpha;
                int row = centreY - radius;
                if (row < clipMinY) {
                    row = clipMinY;
                }

                int endRow = centreY + radius + 1;
                if (endRow > clipMaxY) {
                    endRow = clipMaxY;
                }

                int radiusSq = radius * radius;
                int dyTop = centreY - row;
                int rowError = dyTop * dyTop;
                int columnError = rowError - dyTop;
                if (centreY > endRow) centreY = endRow;

                while (row < centreY) {
                    while (columnError <= radiusSq || rowError <= radiusSq) {
                        rowError += span + span;
                        int nextSpan = span + 1;
                        columnError += span + nextSpan;
                        span = nextSpan;
                    }

                    int startX = centreX - span + 1;
                    if (startX < clipMinX) {
                        startX = clipMinX;
                    }

                    int endX = centreX + span;
                    if (endX > clipMaxX) {
                        endX = clipMaxX;
                    }

                    int offset = width * row + startX;

                    while (startX < endX) {
                        int pixel = pixels[offset];
                        Client.writePixel(offset,
                                ((pixel & 255) * inverse + blue >> 8) + (red + (pixel >> 16 & 255) * inverse >> 8 << 16)
                                + ((pixel >> 8 & 255) * inverse + green >> 8 << 8), pixels);
                        ++startX;
                        ++offset;
                    }

                    ++row;
                    int nextDy = dyTop - 1;
                    rowError -= dyTop + nextDy;
                    columnError -= nextDy + nextDy;
                    dyTop = nextDy;
                }

                int dyBottom = -dyTop;
                int base = dyBottom * dyBottom + radiusSq;
                int lowerColumnError = base - dyBottom;
                int lowerRowError = base - radius;

                while (row < endRow) {
                    while (lowerColumnError > radiusSq && lowerRowError > radiusSq) {
                        int nextRadius = radius - 1;
                        lowerColumnError -= radius + nextRadius;
                        lowerRowError -= nextRadius + nextRadius;
                        radius = nextRadius;
                    }

                    int startX = centreX - radius;
                    if (startX < clipMinX) {
                        startX = clipMinX;
                    }

                    int endX = centreX + radius;
                    if (endX > clipMaxX - 1) {
                        endX = clipMaxX - 1;
                    }

                    int offset = width * row + startX;

                    while (startX <= endX) {
                        int pixel = pixels[offset];
                        Client.writePixel(offset,
                                ((pixel & 255) * inverse + blue >> 8) + ((pixel >> 16 & 255) * inverse + red >> 8 << 16)
                                + ((pixel >> 8 & 255) * inverse + green >> 8 << 8), pixels);
                        ++startX;
                        ++offset;
                    }

                    ++row;
                    lowerColumnError = dyBottom + dyBottom + lowerColumnError;
                    int nextDy = dyBottom + 1;
                    lowerRowError += dyBottom + nextDy;
                    dyBottom = nextDy;
                }
            }

        }
    }

    /**
     * Fills a rectangle with opaque colour after clipping: left and top edges move the start and
     * shrink the size, right and bottom edges only shrink it, and a size at zero or below makes
     * the loops draw nothing.
     */
    public static void fillRect(int x, int y, int rectWidth, int rectHeight, int colour) {
        if (x < clipMinX) {
            rectWidth -= clipMinX - x;
            x = clipMinX;
        }

        if (y < clipMinY) {
            rectHeight -= clipMinY - y;
            y = clipMinY;
        }

        if (x + rectWidth > clipMaxX) rectWidth = clipMaxX - x;

        if (y + rectHeight > clipMaxY) rectHeight = clipMaxY - y;

        // skip moves offset from the end of one row's span to the start of the next.
        int skip = width - rectWidth;
        int offset = width * y + x;

        for (int row = -rectHeight; row < 0; ++row) {
            for (int column = -rectWidth; column < 0; ++column) pixels[offset++] = 0xFF000000 | colour;

            offset += skip;
        }

    }

    /**
     * Blends a solid colour over a clipped rectangle with weight alpha out of 256.
     */
    public static void fillRectBlended(int x, int y, int rectWidth, int rectHeight, int colour, int alpha) {
        if (x < clipMinX) {
            rectWidth -= clipMinX - x;
            x = clipMinX;
        }

        if (y < clipMinY) {
            rectHeight -= clipMinY - y;
            y = clipMinY;
        }

        if (x + rectWidth > clipMaxX) rectWidth = clipMaxX - x;

        if (y + rectHeight > clipMaxY) rectHeight = clipMaxY - y;

        // Red and blue are scaled in one multiply under mask 0xFF00FF and green under 0xFF00; with
        // alpha up to 256 each product stays in its own lane. E.g. colour 0xFF0000 at alpha 128
        // gives 0x7F0000, and over pixel 0x0000FF with inverse 128 the result is 0x7F007F.
        int blended = ((colour & 0xFF00) * alpha >> 8 & 0xFF00) + ((colour & 0xFF00FF) * alpha >> 8 & 0xFF00FF);
        int inverse = 256 - alpha;
        int skip = width - rectWidth;
        int offset = width * y + x;

        for (int row = 0; row < rectHeight; ++row) {
            for (int column = -rectWidth; column < 0; ++column) {
                int pixel = pixels[offset];
                // Only the existing pixel is scaled per write; the sum carries no alpha byte.
                Client.writePixel(offset++, ((pixel & 0xFF00) * inverse >> 8 & 0xFF00) + ((pixel & 0xFF00FF) * inverse >> 8 & 0xFF00FF) + blended, pixels);
            }

            offset += skip;
        }

    }

    /**
     * Fills a clipped rectangle with a vertical gradient, one solid colour per row. progress is
     * the row position as a 16-bit fraction with step = 65536 / rectHeight, e.g. rectHeight 4
     * gives step 16384 and bottom weights 0, 64, 128 and 192 out of 256.
     */
    public static void fillGradient(int x, int y, int rectWidth, int rectHeight, int topColour, int bottomColour) {
        // Requiring positive sizes also keeps rectHeight from being zero in the division.
        if (rectWidth > 0 && rectHeight > 0) {
            int step = 65536 / rectHeight;
            int progress = 0;
            if (x < clipMinX) {
                rectWidth -= clipMinX - x;
                x = clipMinX;
            }

            // Top clipping advances progress by the skipped rows, so the visible part keeps the
            // colours of the full gradient.
            if (y < clipMinY) {
                progress += (clipMinY - y) * step;
                rectHeight -= clipMinY - y;
                y = clipMinY;
            }

            if (x + rectWidth > clipMaxX) rectWidth = clipMaxX - x;

            if (y + rectHeight > clipMaxY) rectHeight = clipMaxY - y;

            int skip = width - rectWidth;
            int offset = width * y + x;

            for (int row = -rectHeight; row < 0; ++row) {
                // Shifting by 8 turns the fraction into two weights that sum to 256.
                int topWeight = 65536 - progress >> 8;
                int bottomWeight = progress >> 8;
                // Red and blue are weighted together; -16711936 is 0xFF00FF00, keeping the high
                // byte of each 16-bit lane, green keeps bits 16 to 23, and the unsigned shift by 8
                // brings all three back to 0xRRGGBB.
                int rowColour = ((topColour & 0xFF00FF) * topWeight + (bottomColour & 0xFF00FF) * bottomWeight & -16711936) + ((topColour & 0xFF00) * topWeight + (bottomColour & 0xFF00) * bottomWeight & 0xFF0000) >>> 8;

                for (int column = -rectWidth; column < 0; ++column) pixels[offset++] = 0xFF000000 | rowColour;

                offset += skip;
                progress += step;
            }

        }
    }

    /**
     * Like fillGradient, but each row also interpolates an alpha between topAlpha and bottomAlpha
     * and mixes the row colour over the existing pixels.
     */
    public static void fillGradientBlended(int x, int y, int rectWidth, int rectHeight, int topColour, int bottomColour, int topAlpha, int bottomAlpha) {
        Client.instance.getClass();
        if (rectWidth > 0 && rectHeight > 0) {
            int step = 65536 / rectHeight;
            int progress = 0;
            if (x < clipMinX) {
                rectWidth -= clipMinX - x;
                x = clipMinX;
            }

            if (y < clipMinY) {
                progress += (clipMinY - y) * step;
                rectHeight -= clipMinY - y;
                y = clipMinY;
            }

            if (x + rectWidth > clipMaxX) rectWidth = clipMaxX - x;

            if (y + rectHeight > clipMaxY) rectHeight = clipMaxY - y;

            int skip = width - rectWidth;
            int offset = width * y + x;

            for (int row = -rectHeight; row < 0; ++row) {
                int topWeight = 65536 - progress >> 8;
                int bottomWeight = progress >> 8;
                // The weights sum to 256, so the masked, shifted sum is the interpolated alpha;
                // alphas in 0..255 give 0..255.
                int rowAlpha = (topAlpha * topWeight + bottomAlpha * bottomWeight & 0xFF00) >>> 8;
                // A fully transparent row is skipped; offset has not moved within it, so adding
                // width lands on the same column one row down.
                if (rowAlpha == 0) {
                    offset += width;
                } else {
                    int greenPart = (topColour & 0xFF00) * topWeight + (bottomColour & 0xFF00) * bottomWeight & 0xFF0000;
                    int redBluePart = (topColour & 0xFF00FF) * topWeight + (bottomColour & 0xFF00FF) * bottomWeight & -16711936;
                    int rowColour = (greenPart + redBluePart) >>> 8;
                    int inverse = 255 - rowAlpha;
                    int blended = ((rowColour & 0xFF00) * rowAlpha >> 8 & 0xFF00) + ((rowColour & 0xFF00FF) * rowAlpha >> 8 & 0xFF00FF);

                    for (int column = -rectWidth; column < 0; ++column) {
                        int pixel = pixels[offset];
                        // A zero pixel takes the premultiplied colour directly, with no mixing.
                        if (pixel == 0) {
                            pixels[offset++] = blended;
                        } else {
                            pixels[offset++] = ((pixel & 0xFF00) * inverse >> 8 & 0xFF00) + ((pixel & 0xFF00FF) * inverse >> 8 & 0xFF00FF) + blended;
                        }
                    }

                    offset += skip;
                }

                // progress advances on skipped rows too, keeping later rows in step.
                progress += step;
            }

        }
    }

    /**
     * Draws length pixels rightward from (x, y); rows outside the clip are skipped whole and the
     * run is cut at both clip edges.
     */
    public static void drawHorizontalLine(int x, int y, int length, int colour) {
        if (y >= clipMinY && y < clipMaxY) {
            if (x < clipMinX) {
                length -= clipMinX - x;
                x = clipMinX;
            }

            if (x + length > clipMaxX) length = clipMaxX - x;

            int offset = width * y + x;

            for (int i = 0; i < length; ++i) pixels[offset + i] = 0xFF000000 | colour;

        }
    }

    /**
     * Draws a one-pixel line including both endpoints. Axis-aligned lines go to the span helpers;
     * otherwise the major axis is stepped with a 16.16 fixed-point minor coordinate rounded to the
     * nearest pixel.
     */
    public static void drawLine(int x0, int y0, int x1, int y1, int colour) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        if (dy == 0) {
            if (dx >= 0) {
                drawHorizontalLine(x0, y0, dx + 1, colour);
            } else {
                // A leftward line starts from the smaller x so the span of -dx + 1 pixels runs
                // left to right.
                drawHorizontalLine(x0 + dx, y0, -dx + 1, colour);
            }
        } else if (dx == 0) {
            if (dy >= 0) {
                drawVerticalLine(x0, y0, dy + 1, colour);
            } else {
                drawVerticalLine(x0, y0 + dy, -dy + 1, colour);
            }
        } else {
            // Flipping when dx + dy < 0 swaps the ends so the stepped axis always increases:
            // afterwards dx > dy implies dx > 0, and otherwise dy > 0. E.g. dx = 3, dy = -5
            // becomes dx = -3, dy = 5 and is stepped along y.
            if (dx + dy < 0) {
                x0 += dx;
                dx = -dx;
                y0 += dy;
                dy = -dy;
            }

            if (dx > dy) {
                int fixedY = (y0 << 16) + 32768;
                // Slope in 16.16, rounded by floor(v + 0.5); the +32768 above puts the position at
                // the centre of the start pixel.
                int slope = (int) Math.floor((double) (dy << 16) / (double) dx + 0.5D);
                int endX = dx + x0;
                // Skip to the left clip edge without walking clipped columns; each y is still
                // tested against the clip rows.
                if (x0 < clipMinX) {
                    fixedY = Interpolation.Fixed.advance(clipMinX, x0, slope, fixedY);
                    x0 = clipMinX;
                }

                if (endX >= clipMaxX) endX = clipMaxX - 1;

                while (x0 <= endX) {
                    int y = fixedY >> 16;
                    if (y >= clipMinY && y < clipMaxY)
                        pixels[width * y + x0] = 0xFF000000 | colour;

                    ++x0;
                    fixedY += slope;
                }
            } else {
                // Mostly vertical case: the same as above with x and y exchanged.
                int fixedX = (x0 << 16) + 32768;
                int slope = (int) Math.floor((double) (dx << 16) / (double) dy + 0.5D);
                int endY = dy + y0;
                if (y0 < clipMinY) {
                    fixedX = Interpolation.Fixed.advance(clipMinY, y0, slope, fixedX);
                    y0 = clipMinY;
                }

                if (endY >= clipMaxY) endY = clipMaxY - 1;

                while (y0 <= endY) {
                    int x = fixedX >> 16;
                    if (x >= clipMinX && x < clipMaxX)
                        pixels[width * y0 + x] = 0xFF000000 | colour;

                    ++y0;
                    fixedX += slope;
                }
            }

        }
    }

    /**
     * Blends a horizontal run with colour at weight alpha out of 256: each channel becomes (colour
     * * alpha + old * (256 - alpha)) >> 8, and the packed result, without an alpha byte, goes
     * through Client.writePixel.
     */
    public static void blendHorizontalLine(int x, int y, int length, int colour, int alpha) {
        if (y >= clipMinY && y < clipMaxY) {
            if (x < clipMinX) {
                length -= clipMinX - x;
                x = clipMinX;
            }

            if (x + length > clipMaxX) length = clipMaxX - x;

            int inverse = 256 - alpha;
            int red = (colour >> 16 & 255) * alpha;
            int green = (colour >> 8 & 255) * alpha;
            int blue = (colour & 255) * alpha;
            int offset = width * y + x;

            for (int i = 0; i < length; ++i) {
                int pixel = pixels[offset];
                int pixelRed = (pixel >> 16 & 255) * inverse;
                int pixelGreen = (pixel >> 8 & 255) * inverse;
                int pixelBlue = (pixel & 255) * inverse;
                int newRed = red + pixelRed >> 8;
                int newGreen = green + pixelGreen >> 8;
                int newBlue = blue + pixelBlue >> 8;
                int result = (newRed << 16) + (newGreen << 8) + newBlue;
                Client.writePixel(offset++, result, pixels);
            }

        }
    }

    /**
     * Zeros all width * height pixels regardless of the clip, then clears the depth buffer.
     */
    public static void clear() {
        int length = height * width;
        // Ending the 8-wide loop at length - 7 keeps index + 7 below length; the tail loop clears
        // the last 0 to 7 entries.
        int unrolledEnd = length - 7;

        int index;
        for (index = 0; index < unrolledEnd; index += 8) {
            pixels[index] = 0;
            pixels[index + 1] = 0;
            pixels[index + 2] = 0;
            pixels[index + 3] = 0;
            pixels[index + 4] = 0;
            pixels[index + 5] = 0;
            pixels[index + 6] = 0;
            pixels[index + 7] = 0;
        }

        while (index < length) {
            pixels[index] = 0;
            ++index;
        }

        clearDepth();
    }

    /**
     * Writes one pixel only if it lies in the clip; colour is stored unchanged, so the caller
     * supplies the alpha byte.
     */
    public static void setPixel(int x, int y, int colour) {
        if (y >= clipMinY && y < clipMaxY && x >= clipMinX && x < clipMaxX) {
            pixels[width * y + x] = colour;
        }
    }

    /**
     * Writes opaque black spans from row y down: row r covers rowLengths[r] pixels starting
     * rowStarts[r] right of x. No clip tests are made, so every span must lie inside pixels, and
     * rowLengths must be at least as long as rowStarts.
     */
    public static void drawMask(int x, int y, int[] rowStarts, int[] rowLengths) {
        int offset = width * y + x;

        for (int row = 0; row < rowStarts.length; ++row) {
            int start = rowStarts[row];
            int index = start + offset;

            for (int count = -rowLengths[row]; count < 0; ++count) pixels[index++] = 0xFF000000;

            offset += width;
        }

    }

    /**
     * Sets depth entries to 0 inside the clip, over the whole array when the clip covers the full
     * buffer; a null buffer is left alone.
     */
    public static void clearDepth() {
        Client.instance.getClass();
        float[] depth = depthBuffer;
        if (depth != null) {
            int minX = clipMinX;
            int index;
            if (minX == 0 && width == clipMaxX && clipMinY == 0 && height == clipMaxY) {
                int length = depth.length;
                // Length is rounded down to a multiple of 8; each pass writes eight entries, the
                // seven index++ plus the loop's ++index advancing by 8.
                int unrolledEnd = length - (length & 7);

                for (index = 0; index < unrolledEnd; ++index) {
                    depth[index++] = 0.0F;
                    depth[index++] = 0.0F;
                    depth[index++] = 0.0F;
                    depth[index++] = 0.0F;
                    depth[index++] = 0.0F;
                    depth[index++] = 0.0F;
                    depth[index++] = 0.0F;
                    depth[index] = 0.0F;
                }

                while (index < length) {
                    depth[index] = 0.0F;
                    ++index;
                }
            } else {
                // Partial clip: each clip row clears span entries, eight at a time and then the
                // remaining 0 to 7.
                int span = clipMaxX - minX;
                int maxY = clipMaxY;
                int minY = clipMinY;
                int stride = width;
                int skip = stride - span;
                int blocks = span >> 3;
                int remainder = span & 7;
                // index starts one before the first entry because every write pre-increments it.
                index = stride * minY + minX - 1;

                for (int row = -(maxY - minY); row < 0; ++row) {
                    int count;
                    if (blocks > 0) {
                        count = blocks;

                        do {
                            ++index;
                            depth[index] = 0.0F;
                            ++index;
                            depth[index] = 0.0F;
                            ++index;
                            depth[index] = 0.0F;
                            ++index;
                            depth[index] = 0.0F;
                            ++index;
                            depth[index] = 0.0F;
                            ++index;
                            depth[index] = 0.0F;
                            ++index;
                            depth[index] = 0.0F;
                            ++index;
                            depth[index] = 0.0F;
                        } while (--count > 0);
                    }

                    if (remainder > 0) {
                        count = remainder;

                        do {
                            ++index;
                            depth[index] = 0.0F;
                        } while (--count > 0);
                    }

                    // After a row index sits on its last cleared entry, so adding width - span
                    // puts it one before the next row's first entry.
                    index += skip;
                }
            }

        }
    }

    /**
     * Vertical counterpart of blendHorizontalLine: limited to the clip column and rows, stepping
     * by width per pixel, with the same per-channel mix written through Client.writePixel.
     */
    public static void blendVerticalLine(int x, int y, int length, int colour, int alpha) {
        if (x >= clipMinX && x < clipMaxX) {
            if (y < clipMinY) {
                length -= clipMinY - y;
                y = clipMinY;
            }

            if (y + length > clipMaxY) length = clipMaxY - y;

            int inverse = 256 - alpha;
            int red = (colour >> 16 & 255) * alpha;
            int green = (colour >> 8 & 255) * alpha;
            int blue = (colour & 255) * alpha;
            int offset = width * y + x;

            for (int i = 0; i < length; ++i) {
                int pixel = pixels[offset];
                int pixelRed = (pixel >> 16 & 255) * inverse;
                int pixelGreen = (pixel >> 8 & 255) * inverse;
                int pixelBlue = (pixel & 255) * inverse;
                int newRed = red + pixelRed >> 8;
                int newGreen = green + pixelGreen >> 8;
                int newBlue = blue + pixelBlue >> 8;
                int result = (newRed << 16) + (newGreen << 8) + newBlue;
                Client.writePixel(offset, result, pixels);

                offset += width;
            }

        }
    }
}
