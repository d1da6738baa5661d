package app.render;

/**
 * Fills triangles one row at a time into Rasterizer2D.pixels. The parameters named x are row
 * coordinates and those named y are column coordinates: the rounded x values index spanTable and
 * are compared with clipBottom, and the y values become span columns.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {
    public final TextureSource state;
    public final int mode;

    public static int frameCount;

    public boolean alphaBlend = false;
    /**
     * This holds the same array object as Rasterizer.colorPalette, so any change made to that
     * array is seen here too.
     */
    public final int[] palette = Rasterizer.colorPalette;

    // ── Construction ────────────────────────────────────────────

    public TexturedSpanRenderer(TextureSource state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    /**
     * Draws a textured, shaded triangle row by row; falls back to a flat shaded
     * triangle when the texture has no pixels.
     */
    private final void drawTriangle2(float x0, float x1, float x2, float y0, float y1, float y2, float w0, float w1,
            float w2, int c0, int c1, int c2, int s0, int s1, int s2, int t0, int t1, int t2, int r0, int r1, int r2,
            int textureId) {
        TextureSource source = this.state;
        // A null pixel array falls back to a flat span. Each vertex colour is scaled by the
        // texture's brightness, and the s, t, r and w values are not used for it.
        int[] texels = source.store.getPixels(textureId);
        if (texels == null) {
            int brightness = source.store.getBrightness(textureId);
            this.drawFlatSpan(x0, x1, x2, y0, y1, y2, w0, w1, w2, scaleBrightness(brightness, c0),
                    scaleBrightness(brightness, c1), scaleBrightness(brightness, c2));
            return;
        }
        // This is set before any span is drawn, and because it is a field it stays set after this
        // call returns.
        this.alphaBlend = source.store.entries[textureId].blended;
        // Rounding adds 0.5 and then truncates. That is nearest-integer rounding only for
        // non-negative inputs, because the cast truncates toward zero: -1.3 becomes 0. Every vx
        // and vy value starts out as a whole number.
        float vy0 = (int) (y0 + 0.5F);
        float vy1 = (int) (y1 + 0.5F);
        float vy2 = (int) (y2 + 0.5F);
        float vx0 = (int) (x0 + 0.5F);
        float vx1 = (int) (x1 + 0.5F);
        float vx2 = (int) (x2 + 0.5F);
        float dyA = vy1 - vy0, dxA = vx1 - vx0;
        float dyB = vy2 - vy0, dxB = vx2 - vx0;
        // The shade gradient uses the rounded vertices. A zero determinant means they collapse
        // onto a line or a point, so nothing is drawn.
        float det = dyA * dxB - dxA * dyB;
        if (det == 0.0F)
            return;
        float dc1 = c1 - c0, dc2 = c2 - c0;
        // Both shade steps are scaled by 512. For example, take rows 0, 0, 10, columns 0, 10, 0
        // and colours 0, 100, 0. Then det = 100, dbdx = (10*100 - 0) * 512 / 100 = 5120, which is
        // 10 colour units per column, and dbdy = 0.
        int dbdx = (int) ((dxB * dc1 - dxA * dc2) * 512.0F / det);
        int dbdy = (int) ((dyA * dc2 - dc1 * dyB) * 512.0F / det);
        float dy10 = y1 - y0, dx10 = x1 - x0;
        float dy20 = y2 - y0, dx20 = x2 - x0;
        // The w gradient uses the unrounded coordinates, so it needs its own zero check. Sub-pixel
        // slivers can pass the first check and fail this one, or the other way round.
        float det2 = dy10 * dx20 - dx10 * dy20;
        if (det2 == 0.0F)
            return;
        float dw10 = w1 - w0, dw20 = w2 - w0;
        float wdwdx = (dx20 * dw10 - dx10 * dw20) / det2;
        float wdwdy = (dy10 * dw20 - dy20 * dw10) / det2;
        float dxAB, dxBC, dxAC;
        // Each edge step is columns moved per row: dxAB along edge 1-2, dxBC along 0-1, dxAC along
        // 0-2. An edge whose ends share a row gets 0 instead of a division by zero. For example,
        // from row 2 column 4 to row 6 column 12 the step is 8 / 4 = 2.
        if (vx1 != vx2)
            dxAB = (vy2 - vy1) / (vx2 - vx1);
        else
            dxAB = 0.0F;
        if (vx0 != vx1)
            dxBC = dyA / dxA;
        else
            dxBC = 0.0F;
        if (vx0 != vx2)
            dxAC = dyB / dxB;
        else
            dxAC = 0.0F;
        int texSize = source.textureSize;
        int ds01 = s0 - s1, dt01 = t0 - t1, dr01 = r0 - r1;
        int ds20 = s2 - s0, dt20 = t2 - t0, dr20 = r2 - r0;
        // texture plane equations: a base value, a per-pixel step and a per-row step each
        int texUBase = t0 * ds20 - s0 * dt20 << 14;
        long size = texSize;
        // The int difference is widened to long before the 17-bit shift, so the shift and the
        // division cannot overflow. The products inside the difference are still int arithmetic.
        // Span steps carry 17 fraction bits, and base and row steps carry 14.
        int texUSpan = (int) (((long) (r0 * dt20 - t0 * dr20) << 17) / size);
        int texURow = (int) (((long) (s0 * dr20 - r0 * ds20) << 14) / size);
        int texVBase = t0 * ds01 - s0 * dt01 << 14;
        int texVSpan = (int) (((long) (r0 * dt01 - t0 * dr01) << 17) / size);
        int texVRow = (int) (((long) (s0 * dr01 - r0 * ds01) << 14) / size);
        int texQBase = dt01 * ds20 - ds01 * dt20 << 14;
        int texQSpan = (int) (((long) (dt20 * dr01 - dt01 * dr20) << 17) / size);
        int texQRow = (int) (((long) (ds01 * dr20 - dr01 * ds20) << 14) / size);
        // Row r starts at spanTable[r] in the pixel buffer. Every row drawn lies in [0,
        // clipBottom), so the table has to cover that range.
        int[] spanTable = source.spanRows;
        int clipBottom = source.clipBottom;

        // The case is chosen by the top vertex, meaning the smallest row. Ties go to vertex 0
        // first and then to vertex 1.
        if (vx0 <= vx1 && vx0 <= vx2) {
            // vertex 0 is the top of the triangle
            float bottom = clipBottom;
            // If the top row is at or below clipBottom, nothing is drawn. Otherwise any lower
            // vertex past clipBottom is pulled up to it, so no row at or below clipBottom is
            // filled.
            if (!(vx0 >= bottom)) {
                if (vx1 > bottom) {
                    vx1 = bottom;
                }
                float rowEnd = !(vx2 > bottom) ? vx2 : bottom;
                // c0 << 9 puts the start colour in the same 512-scaled units as dbdx and dbdy.
                int shade = FixedMath.Stepper.step((int) vy0, dbdx, c0 << 9, dbdx);
                float wRow = lerpWithFraction(y0, x0, w0, wdwdx, wdwdy);
                // This decides whether vertex 1 or vertex 2 ends the upper part of the triangle.
                // The lower part runs on to rowEnd in this block and to vx1 in the block that
                // follows it.
                if (vx1 < rowEnd) {
                    float edge02;
                    float edge01;
                    // For a top row above row 0, both edges and the shade are advanced to row 0 by
                    // -vx0 steps. For example, with vx0 = -3 and a step of 2, the edge starts 6
                    // columns further along.
                    if (vx0 < 0.0F) {
                        edge02 = vy0 - vx0 * dxAC;
                        edge01 = vy0 - vx0 * dxBC;
                        shade -= (int) vx0 * dbdy;
                        vx0 = 0.0F;
                    } else {
                        edge02 = vy0;
                        edge01 = edge02;
                    }
                    // A middle vertex above row 0 is moved along edge 1-2 to row 0. This keeps the
                    // lower part's edge correct while no rows are drawn for the upper part.
                    if (vx1 < 0.0F) {
                        vy1 -= vx1 * dxAB;
                        vx1 = 0.0F;
                    }
                    // The texture planes are measured in rows from source.originY. They are
                    // evaluated at the clamped first row, so texture rows above row 0 are skipped
                    // along with the pixels.
                    int rowOffset = (int) vx0 - source.originY;
                    int texU = texURow * rowOffset + texUBase;
                    int texV = texVRow * rowOffset + texVBase;
                    int texQ = rowOffset * texQRow + texQBase;
                    // The edge with the smaller step lies on the lower-column side below the top
                    // vertex, so it is passed first. When the top two vertices share a row, the
                    // steps of the two edges that go down are compared instead.
                    if (vx0 != vx1 && dxAC < dxBC || vx0 == vx1 && dxAC > dxAB) {
                        // The row values are already whole numbers, so this rounding leaves them
                        // unchanged. Clamping only ever assigns 0 or clipBottom.
                        float firstRow = (int) (vx0 + 0.5F);
                        float midRow = (int) (vx1 + 0.5F);
                        float lowerRows = (int) (rowEnd + 0.5F) - midRow;
                        float upperRows = midRow - firstRow;
                        int offset = spanTable[(int) firstRow];
                        // The count is decremented before it is tested. The loop therefore draws
                        // exactly midRow - firstRow rows, and none when that is zero or negative.
                        // For example, rows 0 to 3 draw rows 0, 1 and 2.
                        while (true) {
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F)) {
                                break;
                            }
                            // Each span starts from this row's texture plane values. The per-pixel
                            // stepping uses the span steps, the colour uses dbdx, and w uses
                            // wdwdx.
                            drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge02, (int) edge01, shade, dbdx,
                                    wRow, wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                            edge02 += dxAC;
                            edge01 += dxBC;
                            shade += dbdy;
                            // Moving down one row moves the buffer offset by one full row width.
                            // Every accumulator advances by its row step so it stays in step with
                            // the edges.
                            offset += Rasterizer2D.width;
                            texU += texURow;
                            texV += texVRow;
                            texQ += texQRow;
                            wRow += wdwdy;
                        }
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F)) {
                                return;
                            }
                            // In the lower part the edge from vertex 1 to vertex 2 replaces edge
                            // 0-1. vy1 was already advanced past row 0 when vx1 was clipped.
                            drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge02, (int) vy1, shade, dbdx,
                                    wRow, wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                            edge02 += dxAC;
                            vy1 += dxAB;
                            offset += Rasterizer2D.width;
                            texV += texVRow;
                            texQ += texQRow;
                            shade += dbdy;
                            wRow += wdwdy;
                            texU += texURow;
                        }
                    }
                    float firstRow = (int) (vx0 + 0.5F);
                    float midRow = (int) (vx1 + 0.5F);
                    float lowerRows = (int) (rowEnd + 0.5F) - midRow;
                    float upperRows = midRow - firstRow;
                    int offset = spanTable[(int) firstRow];
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F)) {
                            break;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge01, (int) edge02, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        edge02 += dxAC;
                        edge01 += dxBC;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F)) {
                            return;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy1, (int) edge02, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        edge02 += dxAC;
                        vy1 += dxAB;
                        offset += Rasterizer2D.width;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                        texU += texURow;
                        shade += dbdy;
                    }
                }
                // Here vertex 2 is the middle row, or vertex 1 was pulled up to clipBottom. The
                // lower part ends at vx1.
                float edge01;
                if (vx0 < 0.0F) {
                    edge01 = vy0 - vx0 * dxBC;
                    shade = (int) (shade - dbdy * vx0);
                    vy0 -= vx0 * dxAC;
                    vx0 = 0.0F;
                } else {
                    edge01 = vy0;
                }
                // A middle vertex above row 0 is moved along edge 1-2 to row 0, in the same way as
                // vertex 1 in the block above.
                if (rowEnd < 0.0F) {
                    vy2 -= rowEnd * dxAB;
                    rowEnd = 0.0F;
                }
                int rowOffset = (int) vx0 - source.originY;
                int texU = texURow * rowOffset + texUBase;
                int texV = texVRow * rowOffset + texVBase;
                int texQ = rowOffset * texQRow + texQBase;
                // When the top two rows coincide, edge 1-2 is compared with edge 0-1 to decide
                // which one is on the lower-column side.
                if (vx0 != rowEnd && dxAC < dxBC || vx0 == rowEnd && dxAB > dxBC) {
                    float firstRow = (int) (vx0 + 0.5F);
                    float midRow = (int) (rowEnd + 0.5F);
                    float lowerRows = (int) (vx1 + 0.5F) - midRow;
                    float upperRows = midRow - firstRow;
                    int offset = spanTable[(int) firstRow];
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F)) {
                            break;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy0, (int) edge01, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        vy0 += dxAC;
                        edge01 += dxBC;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F)) {
                            return;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy2, (int) edge01, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        vy2 += dxAB;
                        edge01 += dxBC;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                }
                float firstRow = (int) (vx0 + 0.5F);
                float midRow = (int) (rowEnd + 0.5F);
                float lowerRows = (int) (vx1 + 0.5F) - midRow;
                float upperRows = midRow - firstRow;
                int offset = spanTable[(int) firstRow];
                while (true) {
                    upperRows -= 1.0F;
                    if (!(upperRows >= 0.0F)) {
                        break;
                    }
                    drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge01, (int) vy0, shade, dbdx, wRow, wdwdx,
                            texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                    vy0 += dxAC;
                    edge01 += dxBC;
                    shade += dbdy;
                    offset += Rasterizer2D.width;
                    texU += texURow;
                    texV += texVRow;
                    texQ += texQRow;
                    wRow += wdwdy;
                }
                while (true) {
                    lowerRows -= 1.0F;
                    if (!(lowerRows >= 0.0F)) {
                        return;
                    }
                    drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge01, (int) vy2, shade, dbdx, wRow, wdwdx,
                            texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                    vy2 += dxAB;
                    edge01 += dxBC;
                    shade += dbdy;
                    offset += Rasterizer2D.width;
                    texU += texURow;
                    texV += texVRow;
                    wRow += wdwdy;
                    texQ += texQRow;
                }
            }
        } else if (vx1 <= vx2) {
            // vertex 1 is the top of the triangle
            float bottom = clipBottom;
            // Vertex 1 is the top here, and vx1 < vx0 is strict. The same clip, shade and w setup
            // is repeated around vertex 1.
            if (!(vx1 >= bottom)) {
                if (vx2 > bottom) {
                    vx2 = bottom;
                }
                if (vx0 > bottom) {
                    vx0 = bottom;
                }
                int shade = FixedMath.Stepper.step((int) vy1, dbdx, c1 << 9, dbdx);
                float wRow = lerpWithFraction(y1, x1, w1, wdwdx, wdwdy);
                // If vertex 2 is the middle row, the lower part follows edge 0-2. Otherwise vertex
                // 0 is the middle row and the lower part follows edge 0-1.
                if (vx2 < vx0) {
                    float edge12;
                    if (vx1 < 0.0F) {
                        shade -= (int) vx1 * dbdy;
                        edge12 = vy1 - vx1 * dxAB;
                        vy1 -= vx1 * dxBC;
                        vx1 = 0.0F;
                    } else {
                        edge12 = vy1;
                    }
                    if (vx2 < 0.0F) {
                        vy2 -= vx2 * dxAC;
                        vx2 = 0.0F;
                    }
                    int rowOffset = (int) vx1 - source.originY;
                    int texU = texURow * rowOffset + texUBase;
                    int texV = texVRow * rowOffset + texVBase;
                    int texQ = rowOffset * texQRow + texQBase;
                    if (vx1 != vx2 && dxBC < dxAB || vx1 == vx2 && dxBC > dxAC) {
                        float firstRow = (int) (vx1 + 0.5F);
                        float midRow = (int) (vx2 + 0.5F);
                        float lowerRows = (int) (vx0 + 0.5F) - midRow;
                        float upperRows = midRow - firstRow;
                        int offset = spanTable[(int) firstRow];
                        while (true) {
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F)) {
                                break;
                            }
                            drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy1, (int) edge12, shade, dbdx,
                                    wRow, wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                            vy1 += dxBC;
                            edge12 += dxAB;
                            shade += dbdy;
                            offset += Rasterizer2D.width;
                            texU += texURow;
                            texV += texVRow;
                            texQ += texQRow;
                            wRow += wdwdy;
                        }
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F)) {
                                return;
                            }
                            drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy1, (int) vy2, shade, dbdx, wRow,
                                    wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                            vy1 += dxBC;
                            vy2 += dxAC;
                            shade += dbdy;
                            offset += Rasterizer2D.width;
                            texU += texURow;
                            texV += texVRow;
                            texQ += texQRow;
                            wRow += wdwdy;
                        }
                    }
                    float firstRow = (int) (vx1 + 0.5F);
                    float midRow = (int) (vx2 + 0.5F);
                    float lowerRows = (int) (vx0 + 0.5F) - midRow;
                    float upperRows = midRow - firstRow;
                    int offset = spanTable[(int) firstRow];
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F)) {
                            break;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge12, (int) vy1, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        vy1 += dxBC;
                        edge12 += dxAB;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F)) {
                            return;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy2, (int) vy1, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        vy1 += dxBC;
                        vy2 += dxAC;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        wRow += wdwdy;
                        texV += texVRow;
                        texQ += texQRow;
                    }
                }
                float edge12;
                if (vx1 < 0.0F) {
                    shade -= (int) vx1 * dbdy;
                    edge12 = vy1 - vx1 * dxAB;
                    vy1 -= vx1 * dxBC;
                    vx1 = 0.0F;
                } else {
                    edge12 = vy1;
                }
                if (vx0 < 0.0F) {
                    vy0 -= vx0 * dxAC;
                    vx0 = 0.0F;
                }
                int rowOffset = (int) vx1 - source.originY;
                int texU = texURow * rowOffset + texUBase;
                int texV = texVRow * rowOffset + texVBase;
                int texQ = rowOffset * texQRow + texQBase;
                float firstRow = (int) (vx1 + 0.5F);
                float midRow = (int) (vx0 + 0.5F);
                float lowerRows = (int) (vx2 + 0.5F) - midRow;
                float upperRows = midRow - firstRow;
                int offset = spanTable[(int) firstRow];
                // When the rows of vertices 1 and 0 coincide, upperRows is zero and only the lower
                // loop draws. The side is still taken from this comparison.
                if (dxBC < dxAB) {
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F)) {
                            break;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy1, (int) edge12, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        vy1 += dxBC;
                        edge12 += dxAB;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F)) {
                            return;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy0, (int) edge12, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        vy0 += dxAC;
                        edge12 += dxAB;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                }
                while (true) {
                    upperRows -= 1.0F;
                    if (!(upperRows >= 0.0F)) {
                        break;
                    }
                    drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge12, (int) vy1, shade, dbdx, wRow, wdwdx,
                            texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                    vy1 += dxBC;
                    edge12 += dxAB;
                    shade += dbdy;
                    offset += Rasterizer2D.width;
                    texU += texURow;
                    texV += texVRow;
                    texQ += texQRow;
                    wRow += wdwdy;
                }
                while (true) {
                    lowerRows -= 1.0F;
                    if (!(lowerRows >= 0.0F)) {
                        return;
                    }
                    drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge12, (int) vy0, shade, dbdx, wRow, wdwdx,
                            texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                    vy0 += dxAC;
                    edge12 += dxAB;
                    shade += dbdy;
                    offset += Rasterizer2D.width;
                    texU += texURow;
                    texV += texVRow;
                    texQ += texQRow;
                    wRow += wdwdy;
                }
            }
        } else {
            // vertex 2 is the top of the triangle
            float bottom = clipBottom;
            // Vertex 2 is strictly the top here. Vertex 0 is the middle row when vx0 < vx1, and
            // otherwise vertex 1 is.
            if (!(vx2 >= bottom)) {
                if (vx0 > bottom) {
                    vx0 = bottom;
                }
                if (vx1 > bottom) {
                    vx1 = bottom;
                }
                int shade = FixedMath.Stepper.step((int) vy2, dbdx, c2 << 9, dbdx);
                float wRow = lerpWithFraction(y2, x2, w2, wdwdx, wdwdy);
                if (vx0 < vx1) {
                    float edge12;
                    if (vx2 < 0.0F) {
                        edge12 = vy2 - vx2 * dxAB;
                        vy2 -= vx2 * dxAC;
                        shade -= (int) vx2 * dbdy;
                        vx2 = 0.0F;
                    } else {
                        edge12 = vy2;
                    }
                    if (vx0 < 0.0F) {
                        vy0 -= vx0 * dxBC;
                        vx0 = 0.0F;
                    }
                    int rowOffset = (int) vx2 - source.originY;
                    int texU = texURow * rowOffset + texUBase;
                    int texV = texVRow * rowOffset + texVBase;
                    int texQ = rowOffset * texQRow + texQBase;
                    float firstRow = (int) (vx2 + 0.5F);
                    float midRow = (int) (vx0 + 0.5F);
                    float lowerRows = (int) (vx1 + 0.5F) - midRow;
                    float upperRows = midRow - firstRow;
                    int offset = spanTable[(int) firstRow];
                    // Edge 1-2 and edge 0-2 leave the top vertex. The one with the smaller step is
                    // on the lower-column side for both parts.
                    if (dxAB < dxAC) {
                        while (true) {
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F)) {
                                break;
                            }
                            drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge12, (int) vy2, shade, dbdx,
                                    wRow, wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                            edge12 += dxAB;
                            vy2 += dxAC;
                            shade += dbdy;
                            offset += Rasterizer2D.width;
                            texU += texURow;
                            texV += texVRow;
                            texQ += texQRow;
                            wRow += wdwdy;
                        }
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F)) {
                                return;
                            }
                            drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge12, (int) vy0, shade, dbdx,
                                    wRow, wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                            edge12 += dxAB;
                            vy0 += dxBC;
                            shade += dbdy;
                            offset += Rasterizer2D.width;
                            texU += texURow;
                            texV += texVRow;
                            texQ += texQRow;
                            wRow += wdwdy;
                        }
                    }
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F)) {
                            break;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy2, (int) edge12, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        edge12 += dxAB;
                        vy2 += dxAC;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F)) {
                            return;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy0, (int) edge12, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        edge12 += dxAB;
                        vy0 += dxBC;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                }
                float edge02;
                if (vx2 < 0.0F) {
                    edge02 = vy2 - vx2 * dxAC;
                    vy2 -= vx2 * dxAB;
                    shade -= (int) vx2 * dbdy;
                    vx2 = 0.0F;
                } else {
                    edge02 = vy2;
                }
                if (vx1 < 0.0F) {
                    vy1 -= vx1 * dxBC;
                    vx1 = 0.0F;
                }
                int rowOffset = (int) vx2 - source.originY;
                int texU = texURow * rowOffset + texUBase;
                int texV = texVRow * rowOffset + texVBase;
                int texQ = rowOffset * texQRow + texQBase;
                float firstRow = (int) (vx2 + 0.5F);
                float midRow = (int) (vx1 + 0.5F);
                float lowerRows = (int) (vx0 + 0.5F) - midRow;
                float upperRows = midRow - firstRow;
                int offset = spanTable[(int) firstRow];
                if (dxAB < dxAC) {
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F)) {
                            break;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy2, (int) edge02, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        vy2 += dxAB;
                        edge02 += dxAC;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F)) {
                            return;
                        }
                        drawSpan2(Rasterizer2D.pixels, texels, offset, (int) vy1, (int) edge02, shade, dbdx, wRow,
                                wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                        vy1 += dxBC;
                        edge02 += dxAC;
                        shade += dbdy;
                        offset += Rasterizer2D.width;
                        texU += texURow;
                        texV += texVRow;
                        texQ += texQRow;
                        wRow += wdwdy;
                    }
                }
                while (true) {
                    upperRows -= 1.0F;
                    if (!(upperRows >= 0.0F)) {
                        break;
                    }
                    drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge02, (int) vy2, shade, dbdx, wRow, wdwdx,
                            texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                    vy2 += dxAB;
                    edge02 += dxAC;
                    shade += dbdy;
                    offset += Rasterizer2D.width;
                    texU += texURow;
                    texV += texVRow;
                    texQ += texQRow;
                    wRow += wdwdy;
                }
                while (true) {
                    lowerRows -= 1.0F;
                    if (!(lowerRows >= 0.0F)) {
                        return;
                    }
                    drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge02, (int) vy1, shade, dbdx, wRow, wdwdx,
                            texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                    vy1 += dxBC;
                    edge02 += dxAC;
                    shade += dbdy;
                    offset += Rasterizer2D.width;
                    texU += texURow;
                    texV += texVRow;
                    texQ += texQRow;
                    wRow += wdwdy;
                }
            }
        }
    }
}
