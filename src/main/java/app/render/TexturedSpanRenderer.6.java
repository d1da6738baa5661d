package app.render;

/**
 * Textured triangle rasteriser. Mode 0 hands the triangle to the other rasteriser; every other
 * mode walks the triangle's edges itself and fills each scanline from the face's texture, or
 * falls back to a flat shaded triangle when the texture has no pixels.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {
    public final int mode;
    public boolean alphaBlend = false;
    public final TextureSource state;

    /**
     * Parameters come y before x: three screen y values, three screen x values, three depths,
     * three vertex brightnesses, then three u, three v and three w values, and the texture id. The
     * depths are used only by mode 0 and by the shaded fallback; the textured walk below never
     * reads them. Screen coordinates are truncated toward zero to whole pixels before the walk.
     */
    public final void drawTriangle3(float y0, float y1, float y2, float x0, float x1, float x2, float z0,
            float z1, float z2, int l0, int l1, int l2, int u0, int u1, int u2, int v0, int v1,
            int v2, int w0, int w1, int w2, int textureId) {
        // Mode 0 forwards every argument unchanged, including the texture id.
        switch (mode) {
            case 0:
                rasterizeTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, l0, l1, l2, u0, u1, u2, v0, v1, v2, w0, w1,
                        w2, textureId);
                return;
            default:
                {
                    TextureSource state = this.state;
                    int[] texture = state.atlas.pixelsFor(textureId);
                    if (texture == null) {
                        // No texture pixels: draw a shaded triangle in the texture's flat level.
                        int level = state.atlas.levelOf(textureId);
                        // Each vertex brightness is scaled by the texture's level; positions and
                        // depths pass through unchanged.
                        drawShadedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2,
                                scaleBrightness(level, l0), scaleBrightness(level, l1), scaleBrightness(level, l2));
                    } else {
                        // The alphaBlend field is set before any span is drawn and is not reset
                        // afterwards, so it keeps the last textured triangle's setting. textureId
                        // must be a valid index into atlas.entries.
                        alphaBlend = state.atlas.entries[textureId].alpha;
                        int ax = (int) x0;
                        int bx = (int) x1;
                        int cx = (int) x2;
                        int ay = (int) y0;
                        int by = (int) y1;
                        int cy = (int) y2;
                        int dap = bx - ax;
                        int dan = by - ay;
                        int dbp = cx - ax;
                        int dbn = cy - ay;
                        int dbl = l1 - l0;
                        int dbl2 = l2 - l0;
                        // clippedY is the end row of the upper part in the B-top and C-top cases
                        // that keep the middle vertex's row. It stays 0 when that vertex is above
                        // the screen.
                        int clippedY = 0;
                        // Edge slopes in 14-bit fixed point: A-B, B-C and C-A.
                        int sa;
                        if (ay != by) {
                            sa = (dap << 14) / dan;
                        } else {
                            sa = 0;
                        }
                        int sc;
                        if (by != cy) {
                            // The shift binds after the subtraction, so this is (cx - bx) << 14.
                            sc = (cx - bx << 14) / (cy - by);
                        } else {
                            sc = 0;
                        }
                        int sb;
                        if (ay != cy) {
                            sb = (ax - cx << 14) / (ay - cy);
                        } else {
                            sb = 0;
                        }
                        // This is twice the signed area of the truncated triangle, the cross
                        // product of A→B and A→C. When it is zero the corners are collinear or
                        // coincide after truncation, so nothing is drawn and the method returns.
                        // Its sign follows the winding, and dividing by it gives the same
                        // gradients for either winding.
                        int pixelDenom = dap * dbn - dan * dbp;
                        if (pixelDenom != 0) {
                            // Brightness change per pixel in x and per row in y, in 9-bit fixed
                            // point; the shift applies to the whole difference. Example: A(0,0),
                            // B(10,0) and C(0,10) with brightness 0, 100 and 0 give a denominator
                            // of 100. The x step is (10*100 << 9)/100 = 5120, which is 10 per
                            // pixel, and the y step is 0.
                            int brightnessPerPixelX = (dbn * dbl - dan * dbl2 << 9) / pixelDenom;
                            int brightnessPerPixelY = (dap * dbl2 - dbp * dbl << 9) / pixelDenom;
                            int worldSize = state.size;
                            int du01 = u0 - u1;
                            int dv01 = v0 - v1;
                            int dw01 = w0 - w1;
                            int du20 = u2 - u0;
                            int dv20 = v2 - v0;
                            int dw20 = w2 - w0;
                            // Texture-mapping base values and their per-pixel and per-row gradients.
                            int dpmu = v0 * du20 - u0 * dv20 << 14;
                            // The divisor is state.size; a size of 0 makes the long division throw
                            // ArithmeticException.
                            long divisor = worldSize;
                            int dmu1 = (int) (((long) (w0 * dv20 - v0 * dw20) << 14) / divisor);
                            int dmu2 = (int) (((long) (u0 * dw20 - w0 * du20) << 14) / divisor);
                            int dmv = v0 * du01 - u0 * dv01 << 14;
                            int dmv0 = (int) (((long) (w0 * dv01 - v0 * dw01) << 14) / divisor);
                            int dmv1 = (int) (((long) (u0 * dw01 - w0 * du01) << 14) / divisor);
                            int dmb = dv01 * du20 - du01 * dv20 << 14;
                            int dmb0 = (int) (((long) (dv20 * dw01 - dv01 * dw20) << 14) / divisor);
                            int dmb1 = (int) (((long) (du01 * dw20 - dw01 * du20) << 14) / divisor);
                            int[] rows = state.rows;
                            int clipMaxY = state.clipMaxY;
                            int originY = state.originY;
                            // The top vertex is the one with the smallest y; ties go to A, then B.
                            // Each branch then splits on which of the other two vertices comes
                            // next. That gives an upper part down to the middle vertex and a lower
                            // part down to the bottom one.
                            if (ay <= by && ay <= cy) {
                                // Top vertex is A.
                                if (ay < clipMaxY) {
                                    if (by > clipMaxY) {
                                        by = clipMaxY;
                                    }
                                    if (cy > clipMaxY) {
                                        cy = clipMaxY;
                                    }
                                    // The starting brightness is built from the top vertex's
                                    // brightness in 9-bit fixed point (l0 << 9) and the per-pixel
                                    // x step. It then gains brightnessPerPixelY on every row.
                                    int shade = EdgeMath.instance.startShade(ax, brightnessPerPixelX, l0 << 9,
                                            brightnessPerPixelX);
                                    if (by < cy) {
                                        int edgeX1 = ax << 14;
                                        int edgeX2;
                                        // The top is above the screen, so both edges and the row
                                        // brightness are advanced by -ay rows in one step. The
                                        // walk then starts at row 0 with the values it would have
                                        // reached there. Example: ay = -3 with sa = 24576 moves
                                        // edgeX1 right by 73728, which is 4.5 pixels.
                                        if (ay < 0) {
                                            edgeX2 = edgeX1 - ay * sb;
                                            edgeX1 -= ay * sa;
                                            shade -= ay * brightnessPerPixelY;
                                            ay = 0;
                                        } else {
                                            edgeX2 = edgeX1;
                                        }
                                        int edgeX3 = bx << 14;
                                        // The middle vertex is also above the screen. The lower
                                        // edge is advanced from B down to row 0 and by becomes 0,
                                        // so the upper part's row count, by - ay, is 0.
                                        if (by < 0) {
                                            edgeX3 -= by * sc;
                                            by = 0;
                                        }
                                        // The texture values are linear in the screen row counted
                                        // from originY, not from the triangle. They are therefore
                                        // evaluated at the first row actually drawn, after top
                                        // clipping, and then stepped by dmu2, dmv1 and dmb1 per
                                        // row. The per-pixel steps dmu1, dmv0 and dmb0 are passed
                                        // to every span unchanged.
                                        int rowY = ay - originY;
                                        int rowU = dmu2 * rowY + dpmu;
                                        int rowV = dmv1 * rowY + dmv;
                                        int rowW = rowY * dmb1 + dmb;
                                        // Chooses which edge is on the left. sb < sa means the
                                        // long A→C edge lies left of A→B, so edgeX2 is passed
                                        // first. When A and B share a row, sa is the 0
                                        // placeholder, so the long edge is compared with B→C
                                        // instead; with a flat top the edge with the larger slope
                                        // is on the left.
                                        if (ay != by && sb < sa || ay == by && sb > sc) {
                                            int lowerRows = cy - by;
                                            int upperRows = by - ay;
                                            // Only the first row's offset is looked up in rows[];
                                            // every later row adds Rasterizer2D.width, so rows[]
                                            // must step by width. After the clipping above, the
                                            // start row is at least 0, and it must also lie inside
                                            // rows[].
                                            int row = rows[ay];
                                            // The pre-decrement runs the body upperRows times; a
                                            // count of 0 or less draws nothing.
                                            while (--upperRows >= 0) {
                                                // >> 14 floors both edge positions to whole pixels,
                                                // rounding toward negative infinity for negative x.
                                                drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX1 >> 14,
                                                        shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                                edgeX2 += sb;
                                                edgeX1 += sa;
                                                shade += brightnessPerPixelY;
                                                row += Rasterizer2D.width;
                                                rowU += dmu2;
                                                rowV += dmv1;
                                                rowW += dmb1;
                                            }
                                            while (--lowerRows >= 0) {
                                                drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX3 >> 14,
                                                        shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                                edgeX2 += sb;
                                                edgeX3 += sc;
                                                shade += brightnessPerPixelY;
                                                row += Rasterizer2D.width;
                                                rowU += dmu2;
                                                rowV += dmv1;
                                                rowW += dmb1;
                                            }
                                            return;
                                        }
                                        int lowerRows = cy - by;
                                        int upperRows = by - ay;
                                        int row = rows[ay];
                                        while (--upperRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX2 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX2 += sb;
                                            edgeX1 += sa;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        while (--lowerRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX3 >> 14, edgeX2 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX2 += sb;
                                            edgeX3 += sc;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        return;
                                    }
                                    int edgeX1 = ax << 14;
                                    int edgeX2;
                                    if (ay < 0) {
                                        edgeX2 = edgeX1 - ay * sb;
                                        edgeX1 -= ay * sa;
                                        shade -= ay * brightnessPerPixelY;
                                        ay = 0;
                                    } else {
                                        edgeX2 = edgeX1;
                                    }
                                    int edgeX3 = cx << 14;
                                    if (cy < 0) {
                                        edgeX3 -= cy * sc;
                                        cy = 0;
                                    }
                                    int rowY = ay - originY;
                                    int rowU = dmu2 * rowY + dpmu;
                                    int rowV = dmv1 * rowY + dmv;
                                    int rowW = rowY * dmb1 + dmb;
                                    // Mirror of the case above, with C as the middle vertex; the
                                    // lower part follows the C→B edge.
                                    if (ay != cy && sb < sa || ay == cy && sc > sa) {
                                        int lowerRows = by - cy;
                                        int upperRows = cy - ay;
                                        int row = rows[ay];
                                        while (--upperRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX1 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX2 += sb;
                                            edgeX1 += sa;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        while (--lowerRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX3 >> 14, edgeX1 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX3 += sc;
                                            edgeX1 += sa;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        return;
                                    }
                                    int lowerRows = by - cy;
                                    int upperRows = cy - ay;
                                    int row = rows[ay];
                                    while (--upperRows >= 0) {
                                        drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX2 >> 14, shade,
                                                brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                        edgeX2 += sb;
                                        edgeX1 += sa;
                                        shade += brightnessPerPixelY;
                                        row += Rasterizer2D.width;
                                        rowU += dmu2;
                                        rowV += dmv1;
                                        rowW += dmb1;
                                    }
                                    while (--lowerRows >= 0) {
                                        drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX3 >> 14, shade,
                                                brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                        edgeX3 += sc;
                                        edgeX1 += sa;
                                        shade += brightnessPerPixelY;
                                        row += Rasterizer2D.width;
                                        rowU += dmu2;
                                        rowV += dmv1;
                                        rowW += dmb1;
                                    }
                                    return;
                                }
                            } else if (by <= cy) {
                                // Top vertex is B.
                                if (by < clipMaxY) {
                                    if (cy > clipMaxY) {
                                        cy = clipMaxY;
                                    }
                                    if (ay > clipMaxY) {
                                        ay = clipMaxY;
                                    }
                                    int shade = EdgeMath.instance.startShade(bx, brightnessPerPixelX, l1 << 9,
                                            brightnessPerPixelX);
                                    if (cy < ay) {
                                        int edgeX1 = bx << 14;
                                        int edgeX2;
                                        if (by < 0) {
                                            edgeX2 = edgeX1 - by * sa;
                                            edgeX1 -= by * sc;
                                            shade -= by * brightnessPerPixelY;
                                            by = 0;
                                        } else {
                                            edgeX2 = edgeX1;
                                        }
                                        int edgeX3 = cx << 14;
                                        if (cy < 0) {
                                            edgeX3 -= cy * sb;
                                            cy = 0;
                                        }
                                        int rowY = by - originY;
                                        int rowU = dmu2 * rowY + dpmu;
                                        int rowV = dmv1 * rowY + dmv;
                                        int rowW = rowY * dmb1 + dmb;
                                        // Same left/right choice with B on top: sa < sc puts the
                                        // B→A edge on the left. When B and C share a row, sc is
                                        // the placeholder, so sa is compared with sb and the
                                        // larger slope is on the left.
                                        if (by != cy && sa < sc || by == cy && sa > sb) {
                                            int lowerRows = ay - cy;
                                            int upperRows = cy - by;
                                            int row = rows[by];
                                            while (--upperRows >= 0) {
                                                drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX1 >> 14,
                                                        shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                                edgeX2 += sa;
                                                edgeX1 += sc;
                                                shade += brightnessPerPixelY;
                                                row += Rasterizer2D.width;
                                                rowU += dmu2;
                                                rowV += dmv1;
                                                rowW += dmb1;
                                            }
                                            while (--lowerRows >= 0) {
                                                drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX3 >> 14,
                                                        shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                                edgeX2 += sa;
                                                edgeX3 += sb;
                                                shade += brightnessPerPixelY;
                                                row += Rasterizer2D.width;
                                                rowU += dmu2;
                                                rowV += dmv1;
                                                rowW += dmb1;
                                            }
                                            return;
                                        }
                                        int lowerRows = ay - cy;
                                        int upperRows = cy - by;
                                        int row = rows[by];
                                        while (--upperRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX2 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX2 += sa;
                                            edgeX1 += sc;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        while (--lowerRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX3 >> 14, edgeX2 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX2 += sa;
                                            edgeX3 += sb;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        return;
                                    }
                                    int edgeX1 = bx << 14;
                                    int edgeX2;
                                    if (by < 0) {
                                        edgeX2 = edgeX1 - by * sa;
                                        edgeX1 -= by * sc;
                                        shade -= by * brightnessPerPixelY;
                                        by = 0;
                                    } else {
                                        edgeX2 = edgeX1;
                                    }
                                    int edgeX3 = ax << 14;
                                    // When A is above row 0, by is already 0. The A→C edge is
                                    // advanced to row 0 and clippedY stays 0, so the upper part is
                                    // empty. Otherwise clippedY is A's row, where the lower part
                                    // starts.
                                    if (ay < 0) {
                                        edgeX3 -= ay * sb;
                                    } else {
                                        clippedY = ay;
                                    }
                                    int rowY = by - originY;
                                    int rowU = dmu2 * rowY + dpmu;
                                    int rowV = dmv1 * rowY + dmv;
                                    int rowW = rowY * dmb1 + dmb;
                                    if (sa < sc) {
                                        int lowerRows = cy - clippedY;
                                        int upperRows = clippedY - by;
                                        int row = rows[by];
                                        while (--upperRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX1 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX2 += sa;
                                            edgeX1 += sc;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        while (--lowerRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX3 >> 14, edgeX1 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX3 += sb;
                                            edgeX1 += sc;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        return;
                                    }
                                    int lowerRows = cy - clippedY;
                                    int upperRows = clippedY - by;
                                    int row = rows[by];
                                    while (--upperRows >= 0) {
                                        drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX2 >> 14, shade,
                                                brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                        edgeX2 += sa;
                                        edgeX1 += sc;
                                        shade += brightnessPerPixelY;
                                        row += Rasterizer2D.width;
                                        rowU += dmu2;
                                        rowV += dmv1;
                                        rowW += dmb1;
                                    }
                                    while (--lowerRows >= 0) {
                                        drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX3 >> 14, shade,
                                                brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                        edgeX3 += sb;
                                        edgeX1 += sc;
                                        shade += brightnessPerPixelY;
                                        row += Rasterizer2D.width;
                                        rowU += dmu2;
                                        rowV += dmv1;
                                        rowW += dmb1;
                                    }
                                    return;
                                }
                            } else if (cy < clipMaxY) {
                                // Top vertex is C.
                                if (ay > clipMaxY) {
                                    ay = clipMaxY;
                                }
                                if (by > clipMaxY) {
                                    by = clipMaxY;
                                }
                                int shade = EdgeMath.instance.startShade(cx, brightnessPerPixelX, l2 << 9,
                                        brightnessPerPixelX);
                                if (ay < by) {
                                    int edgeX1 = cx << 14;
                                    int edgeX2;
                                    if (cy < 0) {
                                        edgeX2 = edgeX1 - cy * sc;
                                        edgeX1 -= cy * sb;
                                        shade -= cy * brightnessPerPixelY;
                                        cy = 0;
                                    } else {
                                        edgeX2 = edgeX1;
                                    }
                                    int edgeX3 = ax << 14;
                                    if (ay < 0) {
                                        edgeX3 -= ay * sa;
                                    } else {
                                        clippedY = ay;
                                    }
                                    int rowY = cy - originY;
                                    int rowU = dmu2 * rowY + dpmu;
                                    int rowV = dmv1 * rowY + dmv;
                                    int rowW = rowY * dmb1 + dmb;
                                    if (sc < sb) {
                                        int lowerRows = by - clippedY;
                                        int upperRows = clippedY - cy;
                                        int row = rows[cy];
                                        while (--upperRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX1 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX2 += sc;
                                            edgeX1 += sb;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        while (--lowerRows >= 0) {
                                            drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX3 >> 14,
                                                    shade, brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                            edgeX2 += sc;
                                            edgeX3 += sa;
                                            shade += brightnessPerPixelY;
                                            row += Rasterizer2D.width;
                                            rowU += dmu2;
                                            rowV += dmv1;
                                            rowW += dmb1;
                                        }
                                        return;
                                    }
                                    int lowerRows = by - clippedY;
                                    int upperRows = clippedY - cy;
                                    int row = rows[cy];
                                    while (--upperRows >= 0) {
                                        drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX2 >> 14, shade,
                                                brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                        edgeX2 += sc;
                                        edgeX1 += sb;
                                        shade += brightnessPerPixelY;
                                        row += Rasterizer2D.width;
                                        rowU += dmu2;
                                        rowV += dmv1;
                                        rowW += dmb1;
                                    }
                                    while (--lowerRows >= 0) {
                                        drawSpan(Rasterizer2D.pixels, texture, row, edgeX3 >> 14, edgeX2 >> 14, shade,
                                                brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                        edgeX2 += sc;
                                        edgeX3 += sa;
                                        shade += brightnessPerPixelY;
                                        row += Rasterizer2D.width;
                                        rowU += dmu2;
                                        rowV += dmv1;
                                        rowW += dmb1;
                                    }
                                    return;
                                }
                                int edgeX1 = cx << 14;
                                int edgeX2;
                                if (cy < 0) {
                                    edgeX2 = edgeX1 - cy * sc;
                                    edgeX1 -= cy * sb;
                                    shade -= cy * brightnessPerPixelY;
                                    cy = 0;
                                } else {
                                    edgeX2 = edgeX1;
                                }
                                int edgeX3 = bx << 14;
                                if (by < 0) {
                                    edgeX3 -= by * sa;
                                } else {
                                    clippedY = by;
                                }
                                int rowY = cy - originY;
                                int rowU = dmu2 * rowY + dpmu;
                                int rowV = dmv1 * rowY + dmv;
                                int rowW = rowY * dmb1 + dmb;
                                if (sc < sb) {
                                    int lowerRows = ay - clippedY;
                                    int upperRows = clippedY - cy;
                                    int row = rows[cy];
                                    while (--upperRows >= 0) {
                                        drawSpan(Rasterizer2D.pixels, texture, row, edgeX2 >> 14, edgeX1 >> 14, shade,
                                                brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                        edgeX2 += sc;
                                        edgeX1 += sb;
                                        shade += brightnessPerPixelY;
                                        row += Rasterizer2D.width;
                                        rowU += dmu2;
                                        rowV += dmv1;
                                        rowW += dmb1;
                                    }
                                    while (--lowerRows >= 0) {
                                        drawSpan(Rasterizer2D.pixels, texture, row, edgeX3 >> 14, edgeX1 >> 14, shade,
                                                brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                        edgeX3 += sa;
                                        edgeX1 += sb;
                                        shade += brightnessPerPixelY;
                                        row += Rasterizer2D.width;
                                        rowU += dmu2;
                                        rowV += dmv1;
                                        rowW += dmb1;
                                    }
                                    return;
                                }
                                int lowerRows = ay - clippedY;
                                int upperRows = clippedY - cy;
                                int row = rows[cy];
                                while (--upperRows >= 0) {
                                    drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX2 >> 14, shade,
                                            brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                    edgeX2 += sc;
                                    edgeX1 += sb;
                                    shade += brightnessPerPixelY;
                                    row += Rasterizer2D.width;
                                    rowU += dmu2;
                                    rowV += dmv1;
                                    rowW += dmb1;
                                }
                                while (--lowerRows >= 0) {
                                    drawSpan(Rasterizer2D.pixels, texture, row, edgeX1 >> 14, edgeX3 >> 14, shade,
                                            brightnessPerPixelX, rowU, rowV, rowW, dmu1, dmv0, dmb0);
                                    edgeX3 += sa;
                                    edgeX1 += sb;
                                    shade += brightnessPerPixelY;
                                    row += Rasterizer2D.width;
                                    rowU += dmu2;
                                    rowV += dmv1;
                                    rowW += dmb1;
                                }
                                return;
                            }
                        }
                    }
                    // Reached when the area is zero or the top vertex is at or below clipMaxY;
                    // nothing is drawn in either case.
                    return;
                }
        }
    }
}
