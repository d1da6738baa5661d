package app.render;

import osrs.Client;

/**
 * Draws flat spans and triangles into the shared Rasterizer2D pixel buffer. Mode 0 hands triangles
 * to drawTriangle2. Any other mode draws them here, with per-vertex shade and three texture terms
 * stepped across each row.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {
    public final int mode;
    public boolean alphaBlend = false;
    public final StreamState state;

    /**
     * Writes dst[x + start] up to dst[x + end - 1]. Start and end are clamped only when
     * st.finished is set, and an empty or inverted range writes nothing. st.position picks the
     * fill: 0 writes color, 254 shifts pixels left, and any other value blends, with that value as
     * the existing pixel's weight out of 256.
     */
    public void fillSpan(int x, int color, int start, int end, int[] dst) {
        StreamState st = this.state;
        if (st.finished) {
            int maxLazy = st.maxLazy;
            if (end > maxLazy) {
                end = maxLazy;
            }
            if (start < 0) {
                start = 0;
            }
        }
        if (start >= end) {
            return;
        }
        // The span is written four pixels per pass, and the remaining pixels are written one at a
        // time. A span of 10 gives count 2 and rest 2.
        int px = x + start;
        int span = end - start;
        int count = span >> 2;
        int alpha = st.position;
        if (alpha == 0) {
            while (--count >= 0) {
                Client.writePixel(px, color, dst);
                Client.writePixel(px + 1, color, dst);
                int p3 = px + 3;
                Client.writePixel(px + 2, color, dst);
                px += 4;
                Client.writePixel(p3, color, dst);
            }
            int rest = span & 3;
            while (--rest >= 0) {
                Client.writePixel(px, color, dst);
                px++;
            }
            return;
        }
        // 254: each pixel takes the value of its right-hand neighbour
        if (alpha == 254) {
            // The last write reads dst[x + end], one past the span, so dst must reach that index.
            while (--count >= 0) {
                int p1 = px + 1;
                Client.writePixel(px, dst[p1], dst);
                int p2 = px + 2;
                Client.writePixel(p1, dst[p2], dst);
                int p3 = px + 3;
                Client.writePixel(p2, dst[p3], dst);
                px += 4;
                Client.writePixel(p3, dst[px], dst);
            }
            int rest = span & 3;
            while (--rest >= 0) {
                int p1 = px + 1;
                Client.writePixel(px, dst[p1], dst);
                px = p1;
            }
            return;
        }
        // The new colour's share is computed once per span, weighted by 256 - alpha. With alpha
        // 64, inv is 192, and a blue channel of 0xff contributes (0xff * 192) >> 8 = 0xbf.
        int inv = 256 - alpha;
        // Green is scaled on its own so its product cannot carry into red. Red and blue share one
        // multiply because the empty bits 8-15 absorb blue's overflow. The red product can reach
        // bit 31 (0xff0000 * 255 = 0xfe010000), and the mask after the shift removes the sign bits
        // the arithmetic shift brings in.
        int bias = ((color & 0xff00) * inv >> 8 & 0xff00) + ((color & 0xff00ff) * inv >> 8 & 0xff00ff);
        while (--count >= 0) {
            int src = dst[px];
            int p1 = px + 1;
            // The existing pixel is weighted by alpha, then bias is added. With alpha 128,
            // 0x804020 becomes 0x402010 before bias.
            Client.writePixel(px, ((src & 0xff00) * alpha >> 8 & 0xff00) + ((src & 0xff00ff) * alpha >> 8 & 0xff00ff) + bias, dst);
            int s1 = dst[p1];
            int p2 = px + 2;
            Client.writePixel(p1, ((s1 & 0xff00) * alpha >> 8 & 0xff00) + ((s1 & 0xff00ff) * alpha >> 8 & 0xff00ff) + bias, dst);
            int s2 = dst[p2];
            int p3 = px + 3;
            Client.writePixel(p2, ((s2 & 0xff00) * alpha >> 8 & 0xff00) + ((s2 & 0xff00ff) * alpha >> 8 & 0xff00ff) + bias, dst);
            int s3 = dst[p3];
            px += 4;
            Client.writePixel(p3, ((s3 & 0xff00) * alpha >> 8 & 0xff00) + ((s3 & 0xff00ff) * alpha >> 8 & 0xff00ff) + bias, dst);
        }
        int rest = span & 3;
        while (--rest >= 0) {
            int src = dst[px];
            Client.writePixel(px, ((src & 0xff00) * alpha >> 8 & 0xff00) + ((src & 0xff00ff) * alpha >> 8 & 0xff00ff) + bias, dst);
            px++;
        }
    }

    /**
     * Vertex arguments come y first, then x, then z. s0..s2 are per-vertex shades, and tu/tv/tw
     * are the per-vertex texture terms.
     */
    public final void drawTriangle(float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2, int s0, int s1, int s2, int tu0, int tu1, int tu2, int tv0, int tv1, int tv2, int tw0, int tw1, int tw2, int textureId) {
        switch (mode) {
            case 0:
                drawTriangle2(y0, y1, y2, x0, x1, x2, z0, z1, z2, s0, s1, s2, tu0, tu1, tu2, tv0, tv1, tv2, tw0, tw1, tw2, textureId);
                return;
            default:
                StreamState st = this.state;
                int[] texels = st.textureLoader.getTexels(textureId);
                // Without texels the triangle is drawn untextured. Each vertex's shade scales the
                // texture's single colour.
                if (texels == null) {
                    int texture = st.textureLoader.getColor(textureId);
                    drawShadedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, scaleBrightness(texture, s0), scaleBrightness(texture, s1), scaleBrightness(texture, s2));
                    return;
                }
                // This is set on every textured triangle from its own definition, so it describes
                // the triangle being drawn.
                this.alphaBlend = st.textureLoader.definitions[textureId].transparent;
                // The cast truncates toward zero, so -0.7 becomes 0 and not -1. Edges that start
                // left of or above the origin shift by up to a pixel.
                int ix0 = (int) x0;
                int ix1 = (int) x1;
                int ix2 = (int) x2;
                int iy0 = (int) y0;
                int iy1 = (int) y1;
                int iy2 = (int) y2;
                int dx01 = ix1 - ix0;
                int dy01 = iy1 - iy0;
                int dx02 = ix2 - ix0;
                int dy02 = iy2 - iy0;
                int ds01 = s1 - s0;
                int ds02 = s2 - s0;
                // first row of the lower half where the long edge is not clipped away
                int yBias = 0;
                // Edge slopes are x per row in 14-bit fixed point. dx 3 over dy 4 gives 12288,
                // which is 0.75 pixel per row. A horizontal edge gets 0 so the division never sees
                // a zero height.
                int slope01 = iy0 != iy1 ? (dx01 << 14) / dy01 : 0;
                int slope12 = iy1 != iy2 ? (ix2 - ix1 << 14) / (iy2 - iy1) : 0;
                int slope20 = iy0 != iy2 ? (ix0 - ix2 << 14) / (iy0 - iy2) : 0;
                // This is twice the signed area. Zero means the truncated vertices are collinear
                // or coincide, and the method returns before dsdx and dsdy would divide by it.
                int det = dx01 * dy02 - dy01 * dx02;
                if (det == 0) {
                    return;
                }
                // These are shade gradients per pixel in x and y, in 9-bit fixed point. Vertex 0
                // at (0,0) with shade 0, vertex 1 at (10,0) with shade 512, and vertex 2 at (0,10)
                // with shade 0 give det 100 and dsdx 26214, which is 51.2 per pixel.
                int dsdx = (dy02 * ds01 - dy01 * ds02 << 9) / det;
                int dsdy = (dx01 * ds02 - dx02 * ds01 << 9) / det;
                int windowSize = st.windowSize;
                int du01 = tu0 - tu1;
                int dv01 = tv0 - tv1;
                int dw01 = tw0 - tw1;
                int du02 = tu2 - tu0;
                int dv02 = tv2 - tv0;
                int dw02 = tw2 - tw0;
                // Each of the three texture terms has a base value plus an x step and a y step.
                // The x steps are shifted 17 rather than 14, so they carry 8 times the precision
                // of the y steps. Only the shift and the division run in long; the products before
                // them are int. st.windowSize must not be 0, or the long division throws
                // ArithmeticException.
                int cu = tv0 * du02 - tu0 * dv02 << 14;
                long divisor = windowSize;
                int cuX = (int) (((long) (tw0 * dv02 - tv0 * dw02) << 17) / divisor);
                int cuY = (int) (((long) (tu0 * dw02 - tw0 * du02) << 14) / divisor);
                int cv = tv0 * du01 - tu0 * dv01 << 14;
                int cvX = (int) (((long) (tw0 * dv01 - tv0 * dw01) << 17) / divisor);
                int cvY = (int) (((long) (tu0 * dw01 - tw0 * du01) << 14) / divisor);
                int cw = dv01 * du02 - du01 * dv02 << 14;
                int cwX = (int) (((long) (dv02 * dw01 - dv01 * dw02) << 17) / divisor);
                int cwY = (int) (((long) (du01 * dw02 - dw01 * du02) << 14) / divisor);
                int[] rowOffsets = st.rowOffsets;
                int limit = st.clipHeight;
                // The branch is chosen by the topmost vertex, and ties go to vertex 0, then vertex
                // 1. If that vertex is at or below limit, nothing is drawn. The other two rows are
                // clamped to limit, so the last row drawn is limit - 1.
                if (iy0 <= iy1 && iy0 <= iy2) {
                    if (iy0 >= limit) {
                        return;
                    }
                    if (iy1 > limit) {
                        iy1 = limit;
                    }
                    if (iy2 > limit) {
                        iy2 = limit;
                    }
                    // sw is the shade at the left of the current row, and it moves by dsdy each
                    // row.
                    int sw = Stepper.instance.rowStart(ix0, dsdx, s0 << 9, dsdx);
                    // Vertex 1 is the middle vertex here. xb follows the long edge 0→2 all the way
                    // down, xa follows 0→1 for the upper half, and xc follows 1→2 for the lower
                    // half. A flat bottom (iy1 == iy2) goes to the else path.
                    if (iy1 < iy2) {
                        int xa = ix0 << 14;
                        int xb;
                        // If the top is above row 0, both edges and the shade are advanced by the
                        // hidden rows, and drawing starts at row 0. With iy0 = -3 and slope 16384,
                        // xa moves 3 pixels.
                        if (iy0 < 0) {
                            xb = xa - iy0 * slope20;
                            xa -= iy0 * slope01;
                            sw -= iy0 * dsdy;
                            iy0 = 0;
                        } else {
                            xb = xa;
                        }
                        int xc = ix1 << 14;
                        // If the middle vertex is above row 0, xc is moved to where edge 1→2
                        // crosses row 0.
                        if (iy1 < 0) {
                            xc -= iy1 * slope12;
                            iy1 = 0;
                        }
                        // The texture terms are stored relative to row st.hashHead. The cuRow,
                        // cvRow and cwRow values hold them at the first drawn row and then step by
                        // the y terms each row.
                        int rowBias = iy0 - st.hashHead;
                        int cuRow = cu + cuY * rowBias;
                        int cvRow = cv + cvY * rowBias;
                        int cwRow = cw + cwY * rowBias;
                        // When the long edge's slope is smaller than the upper edge's, the long
                        // edge is on the left. With a flat top, slope01 was set to 0, so the long
                        // edge is compared with the lower edge instead. The left edge of two edges
                        // that meet below has the larger slope.
                        if (iy0 != iy1 && slope20 < slope01 || iy0 == iy1 && slope20 > slope12) {
                            int countB = iy2 - iy1;
                            int countA = iy1 - iy0;
                            // After clipping, the start row lies in [0, limit), and rowIdx moves
                            // one row down by adding Rasterizer2D.width.
                            int rowIdx = rowOffsets[iy0];
                            while (--countA >= 0) {
                                // The left x end is passed first, so each branch orders xa, xb and
                                // xc to match its slope test.
                                drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                                xb += slope20;
                                xa += slope01;
                                sw += dsdy;
                                rowIdx += Rasterizer2D.width;
                                cuRow += cuY;
                                cvRow += cvY;
                                cwRow += cwY;
                            }
                            while (--countB >= 0) {
                                drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xc >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                                xb += slope20;
                                xc += slope12;
                                sw += dsdy;
                                rowIdx += Rasterizer2D.width;
                                cuRow += cuY;
                                cvRow += cvY;
                                cwRow += cwY;
                            }
                            return;
                        }
                        int countB = iy2 - iy1;
                        int countA = iy1 - iy0;
                        int rowIdx = rowOffsets[iy0];
                        while (--countA >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope20;
                            xa += slope01;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        while (--countB >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xc >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope20;
                            xc += slope12;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        return;
                    }
                    // Vertex 2 is the middle vertex here. xa follows the long edge 0→1, xb follows
                    // 0→2 for the upper half, and xc follows 2→1 for the lower half. With a flat
                    // bottom, countB is 0.
                    int xa = ix0 << 14;
                    int xb;
                    if (iy0 < 0) {
                        xb = xa - iy0 * slope20;
                        xa -= iy0 * slope01;
                        sw -= iy0 * dsdy;
                        iy0 = 0;
                    } else {
                        xb = xa;
                    }
                    int xc = ix2 << 14;
                    if (iy2 < 0) {
                        xc -= iy2 * slope12;
                        iy2 = 0;
                    }
                    int rowBias = iy0 - st.hashHead;
                    int cuRow = cu + cuY * rowBias;
                    int cvRow = cv + cvY * rowBias;
                    int cwRow = cw + cwY * rowBias;
                    // This is the same left/right test with the edge roles swapped. With a flat
                    // top, edge 2→1 is compared with 0→1.
                    if (iy0 != iy2 && slope20 < slope01 || iy0 == iy2 && slope12 > slope01) {
                        int countB = iy1 - iy2;
                        int countA = iy2 - iy0;
                        int rowIdx = rowOffsets[iy0];
                        while (--countA >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope20;
                            xa += slope01;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        while (--countB >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xc >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xc += slope12;
                            xa += slope01;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        return;
                    }
                    int countB = iy1 - iy2;
                    int countA = iy2 - iy0;
                    int rowIdx = rowOffsets[iy0];
                    while (--countA >= 0) {
                        drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                        xb += slope20;
                        xa += slope01;
                        sw += dsdy;
                        rowIdx += Rasterizer2D.width;
                        cuRow += cuY;
                        cvRow += cvY;
                        cwRow += cwY;
                    }
                    while (--countB >= 0) {
                        drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xc >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                        xc += slope12;
                        xa += slope01;
                        sw += dsdy;
                        rowIdx += Rasterizer2D.width;
                        cuRow += cuY;
                        cvRow += cvY;
                        cwRow += cwY;
                    }
                    return;
                } else if (iy1 <= iy2) {
                    if (iy1 >= limit) {
                        return;
                    }
                    if (iy2 > limit) {
                        iy2 = limit;
                    }
                    if (iy0 > limit) {
                        iy0 = limit;
                    }
                    int sw = Stepper.instance.rowStart(ix1, dsdx, s1 << 9, dsdx);
                    // Vertex 2 is the middle vertex. xa follows the long edge 1→0.
                    if (iy2 < iy0) {
                        int xa = ix1 << 14;
                        int xb;
                        if (iy1 < 0) {
                            xb = xa - iy1 * slope01;
                            xa -= iy1 * slope12;
                            sw -= iy1 * dsdy;
                            iy1 = 0;
                        } else {
                            xb = xa;
                        }
                        int xc = ix2 << 14;
                        if (iy2 < 0) {
                            xc -= iy2 * slope20;
                            iy2 = 0;
                        }
                        int rowBias = iy1 - st.hashHead;
                        int cuRow = cu + cuY * rowBias;
                        int cvRow = cv + cvY * rowBias;
                        int cwRow = cw + cwY * rowBias;
                        if (iy1 != iy2 && slope01 < slope12 || iy1 == iy2 && slope01 > slope20) {
                            int countB = iy0 - iy2;
                            int countA = iy2 - iy1;
                            int rowIdx = rowOffsets[iy1];
                            while (--countA >= 0) {
                                drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                                xb += slope01;
                                xa += slope12;
                                sw += dsdy;
                                rowIdx += Rasterizer2D.width;
                                cuRow += cuY;
                                cvRow += cvY;
                                cwRow += cwY;
                            }
                            while (--countB >= 0) {
                                drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xc >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                                xb += slope01;
                                xc += slope20;
                                sw += dsdy;
                                rowIdx += Rasterizer2D.width;
                                cuRow += cuY;
                                cvRow += cvY;
                                cwRow += cwY;
                            }
                            return;
                        }
                        int countB = iy0 - iy2;
                        int countA = iy2 - iy1;
                        int rowIdx = rowOffsets[iy1];
                        while (--countA >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope01;
                            xa += slope12;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        while (--countB >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xc >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope01;
                            xc += slope20;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        return;
                    }
                    // Vertex 0 is the middle vertex, and xa follows the long edge 1→2 all the way
                    // down.
                    int xa = ix1 << 14;
                    int xb;
                    if (iy1 < 0) {
                        xb = xa - iy1 * slope01;
                        xa -= iy1 * slope12;
                        sw -= iy1 * dsdy;
                        iy1 = 0;
                    } else {
                        xb = xa;
                    }
                    // iy0 keeps its negative value here, and yBias stands in for it. If iy0 < 0,
                    // then iy1, which lies above it, was already moved to 0, so countA is 0 and
                    // only the lower half draws.
                    int xc = ix0 << 14;
                    if (iy0 < 0) {
                        xc -= iy0 * slope20;
                    } else {
                        yBias = iy0;
                    }
                    int rowBias = iy1 - st.hashHead;
                    int cuRow = cu + cuY * rowBias;
                    int cvRow = cv + cvY * rowBias;
                    int cwRow = cw + cwY * rowBias;
                    if (slope01 < slope12) {
                        int countB = iy2 - yBias;
                        int countA = yBias - iy1;
                        int rowIdx = rowOffsets[iy1];
                        while (--countA >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope01;
                            xa += slope12;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        while (--countB >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xc >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xc += slope20;
                            xa += slope12;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        return;
                    }
                    int countB = iy2 - yBias;
                    int countA = yBias - iy1;
                    int rowIdx = rowOffsets[iy1];
                    while (--countA >= 0) {
                        drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                        xb += slope01;
                        xa += slope12;
                        sw += dsdy;
                        rowIdx += Rasterizer2D.width;
                        cuRow += cuY;
                        cvRow += cvY;
                        cwRow += cwY;
                    }
                    while (--countB >= 0) {
                        drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xc >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                        xc += slope20;
                        xa += slope12;
                        sw += dsdy;
                        rowIdx += Rasterizer2D.width;
                        cuRow += cuY;
                        cvRow += cvY;
                        cwRow += cwY;
                    }
                    return;
                } else if (iy2 < limit) {
                    if (iy0 > limit) {
                        iy0 = limit;
                    }
                    if (iy1 > limit) {
                        iy1 = limit;
                    }
                    int sw = Stepper.instance.rowStart(ix2, dsdx, s2 << 9, dsdx);
                    // Vertex 0 is the middle vertex. xa follows the long edge 2→1, and yBias holds
                    // the clipped start of the lower half.
                    if (iy0 < iy1) {
                        int xa = ix2 << 14;
                        int xb;
                        if (iy2 < 0) {
                            xb = xa - iy2 * slope12;
                            xa -= iy2 * slope20;
                            sw -= iy2 * dsdy;
                            iy2 = 0;
                        } else {
                            xb = xa;
                        }
                        int xc = ix0 << 14;
                        if (iy0 < 0) {
                            xc -= iy0 * slope01;
                        } else {
                            yBias = iy0;
                        }
                        int rowBias = iy2 - st.hashHead;
                        int cuRow = cu + cuY * rowBias;
                        int cvRow = cv + cvY * rowBias;
                        int cwRow = cw + cwY * rowBias;
                        if (slope12 < slope20) {
                            int countB = iy1 - yBias;
                            int countA = yBias - iy2;
                            int rowIdx = rowOffsets[iy2];
                            while (--countA >= 0) {
                                drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                                xb += slope12;
                                xa += slope20;
                                sw += dsdy;
                                rowIdx += Rasterizer2D.width;
                                cuRow += cuY;
                                cvRow += cvY;
                                cwRow += cwY;
                            }
                            while (--countB >= 0) {
                                drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xc >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                                xb += slope12;
                                xc += slope01;
                                sw += dsdy;
                                rowIdx += Rasterizer2D.width;
                                cuRow += cuY;
                                cvRow += cvY;
                                cwRow += cwY;
                            }
                            return;
                        }
                        int countB = iy1 - yBias;
                        int countA = yBias - iy2;
                        int rowIdx = rowOffsets[iy2];
                        while (--countA >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope12;
                            xa += slope20;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        while (--countB >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xc >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope12;
                            xc += slope01;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        return;
                    }
                    // Vertex 1 is the middle vertex. xa follows the long edge 2→0.
                    int xa = ix2 << 14;
                    int xb;
                    if (iy2 < 0) {
                        xb = xa - iy2 * slope12;
                        xa -= iy2 * slope20;
                        sw -= iy2 * dsdy;
                        iy2 = 0;
                    } else {
                        xb = xa;
                    }
                    int xc = ix1 << 14;
                    if (iy1 < 0) {
                        xc -= iy1 * slope01;
                    } else {
                        yBias = iy1;
                    }
                    int rowBias = iy2 - st.hashHead;
                    int cuRow = cu + cuY * rowBias;
                    int cvRow = cv + cvY * rowBias;
                    int cwRow = cw + cwY * rowBias;
                    if (slope12 < slope20) {
                        int countB = iy0 - yBias;
                        int countA = yBias - iy2;
                        int rowIdx = rowOffsets[iy2];
                        while (--countA >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xb >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xb += slope12;
                            xa += slope20;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        while (--countB >= 0) {
                            drawScanline(Rasterizer2D.pixels, texels, rowIdx, xc >> 14, xa >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                            xc += slope01;
                            xa += slope20;
                            sw += dsdy;
                            rowIdx += Rasterizer2D.width;
                            cuRow += cuY;
                            cvRow += cvY;
                            cwRow += cwY;
                        }
                        return;
                    }
                    int countB = iy0 - yBias;
                    int countA = yBias - iy2;
                    int rowIdx = rowOffsets[iy2];
                    while (--countA >= 0) {
                        drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xb >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                        xb += slope12;
                        xa += slope20;
                        sw += dsdy;
                        rowIdx += Rasterizer2D.width;
                        cuRow += cuY;
                        cvRow += cvY;
                        cwRow += cwY;
                    }
                    while (--countB >= 0) {
                        drawScanline(Rasterizer2D.pixels, texels, rowIdx, xa >> 14, xc >> 14, sw, dsdx, cuRow, cvRow, cwRow, cuX, cvX, cwX);
                        xc += slope01;
                        xa += slope20;
                        sw += dsdy;
                        rowIdx += Rasterizer2D.width;
                        cuRow += cuY;
                        cvRow += cvY;
                        cwRow += cwY;
                    }
                    return;
                } else {
                    return;
                }
        }
    }
}
