/*
 * Rasterises flat, shaded and textured triangles into the shared Rasterizer2D pixel buffer, one
 * horizontal span per row. Each triangle method takes the vertex rows first and the columns
 * second. It finds the topmost vertex and drops the triangle when that row is at or past
 * state.limit. Otherwise it clamps the lower rows to state.limit, clips rows above 0 by moving its
 * edges down, splits the triangle at the middle vertex and steps two edge columns plus the shade,
 * depth and texture planes row by row. The span writers called for each row clip columns to 0 and
 * state.maxLazy only when state.clipEdges is set, and pick plain writes or blending from
 * state.faceAlpha. Mode 0 selects rounded floating-point paths that test the depth buffer for each
 * pixel; any other mode selects truncated fixed-point paths that never read or write depth.
 */
package app.render;

import osrs.Client;

/**
 * Draws into the static Rasterizer2D.pixels and Rasterizer2D.width inherited from the parent. Each
 * instance carries its own state, mode and alphaBlend, so every triangle drawn through one
 * renderer shares those settings.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {
    /**
     * Supplies everything the draw calls read besides their arguments: the texture store,
     * rowOffsets, limit, windowSize, hashHead and matchLength for plane evaluation, and clipEdges,
     * maxLazy, faceAlpha, flush, position and depthWrite for span clipping and writing. It is also
     * used through its TextureSource type.
     */
    public final StreamState state;
    /**
     * Tested by every public draw method. The value 0 selects the floating-point, depth-tested
     * path and any other value selects the fixed-point path that leaves depth untouched.
     */
    public final int mode;

    public static int frameCount;

    /**
     * Set from the texture's enabled flag at the start of each textured triangle and left set
     * afterwards. When true, the span writers write every texel; when false, they skip texels
     * equal to 0, leaving those pixels unchanged.
     */
    public boolean alphaBlend = false;
    /**
     * Holds a reference to Rasterizer.colorPalette, not a copy, so changes to that array show up
     * here. It is indexed by the shade ramps in drawAffineTexturedSpan and drawTexturedSpan.
     */
    public final int[] palette = Rasterizer.colorPalette;

    // ── Construction ────────────────────────────────────────────

    public TexturedSpanRenderer(StreamState state, int mode) {
        // Stores both arguments without checking them. A null state fails only at the first draw
        // call that reads one of its fields.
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
        // StreamState is read here through its TextureSource type. The store, windowSize,
        // rowOffsets, limit and hashHead used below all come from it, while drawSpan2 reads the
        // clip and blend fields from this.state.
        TextureSource source = this.state;
        int[] texels = source.store.getPixels(textureId);
        // A texture with no pixel array is drawn as a shaded triangle in its average colour. Each
        // vertex shade scales that colour's luminance through scaleBrightness, and the z values go
        // along as the depth samples.
        if (texels == null) {
            int brightness = source.store.getAverageColor(textureId);
            this.drawShadedTriangle(x0, x1, x2, y0, y1, y2, w0, w1, w2, scaleBrightness(brightness, c0),
                    scaleBrightness(brightness, c1), scaleBrightness(brightness, c2));
            return;
        }
        // drawSpan2 reads this flag for every span of this triangle, so it has to be set before
        // the first row is drawn.
        this.alphaBlend = source.store.textures[textureId].enabled;
        // The vx values are rows and the vy values columns. Adding 0.5 before truncating rounds
        // non-negative values to the nearest integer, e.g. 3.5 becomes 4. Negative values round
        // toward zero, e.g. -2.6 becomes -2.
        float vy0 = (int) (y0 + 0.5F);
        float vy1 = (int) (y1 + 0.5F);
        float vy2 = (int) (y2 + 0.5F);
        float vx0 = (int) (x0 + 0.5F);
        float vx1 = (int) (x1 + 0.5F);
        float vx2 = (int) (x2 + 0.5F);
        // Edges from vertex 0 to vertices 1 and 2 in rounded coordinates. Their cross product det
        // is zero when the rounded vertices are collinear, and then nothing is drawn.
        float dyA = vy1 - vy0, dxA = vx1 - vx0;
        float dyB = vy2 - vy0, dxB = vx2 - vx0;
        float det = dyA * dxB - dxA * dyB;
        if (det == 0.0F)
            return;
        float dc1 = c1 - c0, dc2 = c2 - c0;
        // Shade gradients in 9-bit fixed point, solved by Cramer's rule over det: dbdx per column,
        // dbdy per row. Example: vertex 1 ten columns right of vertex 0 and vertex 2 ten rows
        // below it, with shades 0, 20 and 40, give det 100, dbdx 1024 (2 per column) and dbdy 2048
        // (4 per row).
        int dbdx = (int) ((dxB * dc1 - dxA * dc2) * 512.0F / det);
        int dbdy = (int) ((dyA * dc2 - dc1 * dyB) * 512.0F / det);
        // The depth plane is solved from the unrounded coordinates with its own determinant, so
        // depth follows the exact vertices while the edges and shade use the rounded ones. A zero
        // det2 also ends the call.
        float dy10 = y1 - y0, dx10 = x1 - x0;
        float dy20 = y2 - y0, dx20 = x2 - x0;
        float det2 = dy10 * dx20 - dx10 * dy20;
        if (det2 == 0.0F)
            return;
        float dw10 = w1 - w0, dw20 = w2 - w0;
        // wdwdx is the depth change per column and wdwdy per row. They are added per pixel in
        // drawSpan2 and per row below.
        float wdwdx = (dx20 * dw10 - dx10 * dw20) / det2;
        float wdwdy = (dy10 * dw20 - dy20 * dw10) / det2;
        // Column change per row along each edge, or 0 for an edge that lies on one row so no
        // division by zero occurs. dxAB follows vertex 1 to 2, dxBC vertex 0 to 1, and dxAC vertex
        // 0 to 2.
        float dxAB, dxBC, dxAC;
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
        // windowSize divides every texture step below but none of the bases.
        int texSize = source.windowSize;
        int ds01 = s0 - s1, dt01 = t0 - t1, dr01 = r0 - r1;
        int ds20 = s2 - s0, dt20 = t2 - t0, dr20 = r2 - r0;
        // texture plane equations: a base value, a per-pixel step and a per-row step each
        int texUBase = t0 * ds20 - s0 * dt20 << 14;
        // Each product is widened to long before the shift so the shift itself cannot overflow
        // int, and the quotient is cast back. The span steps shift by 17 instead of 14, making
        // them eight times a one-column step, because drawSpan2 adds them once per 8-pixel block
        // and uses step >> 3 for a single pixel.
        long size = texSize;
        int texUSpan = (int) (((long) (r0 * dt20 - t0 * dr20) << 17) / size);
        int texURow = (int) (((long) (s0 * dr20 - r0 * ds20) << 14) / size);
        int texVBase = t0 * ds01 - s0 * dt01 << 14;
        int texVSpan = (int) (((long) (r0 * dt01 - t0 * dr01) << 17) / size);
        int texVRow = (int) (((long) (s0 * dr01 - r0 * ds01) << 14) / size);
        int texQBase = dt01 * ds20 - ds01 * dt20 << 14;
        int texQSpan = (int) (((long) (dt20 * dr01 - dt01 * dr20) << 17) / size);
        int texQRow = (int) (((long) (ds01 * dr20 - dr01 * ds20) << 14) / size);
        // spanTable gives the index of the first pixel of each row in Rasterizer2D.pixels.
        // clipBottom is the first row that is never drawn.
        int[] spanTable = source.rowOffsets;
        int clipBottom = source.limit;

        // The vertex with the smallest row picks one of three mirrored blocks. Ties go to vertex 0
        // first, then vertex 1.
        if (vx0 <= vx1 && vx0 <= vx2) {
            // vertex 0 is the top of the triangle
            float bottom = clipBottom;
            // A top row at or past the bottom limit means no row is visible. Otherwise the other
            // two rows are clamped to the limit, with vertex 2's clamped row kept in rowEnd, so
            // neither half runs past it.
            if (!(vx0 >= bottom)) {
                if (vx1 > bottom) {
                    vx1 = bottom;
                }
                float rowEnd = !(vx2 > bottom) ? vx2 : bottom;
                // Shade at column 0 of vertex 0's row plus one extra column step, in the 9-bit
                // units of dbdx. drawSpan2 adds startX * dbdx to reach the first pixel.
                int shade = rowStart((int) vy0, dbdx, c0 << 9, dbdx);
                // Depth at column 0 of the first drawn row, taken from vertex 0's exact position.
                // Each later row adds wdwdy.
                float wRow = lerpWithFraction(y0, x0, w0, wdwdx, wdwdy);
                // Vertex 1 is the middle row here, so the upper half runs from vertex 0 to vertex
                // 1 and the lower half from vertex 1 to rowEnd. When vertex 2 is not below vertex
                // 1, the block after this one treats vertex 2 as the middle.
                if (vx1 < rowEnd) {
                    float edge02;
                    float edge01;
                    // A top above row 0 moves both edges from vertex 0 and the shade down by -vx0
                    // rows, so drawing starts on row 0. edge02 follows vertex 0 to 2 and edge01
                    // follows vertex 0 to 1. Example: vx0 = -3 and dxAC = 2 put edge02 at vy0 + 6.
                    if (vx0 < 0.0F) {
                        edge02 = vy0 - vx0 * dxAC;
                        edge01 = vy0 - vx0 * dxBC;
                        shade -= (int) vx0 * dbdy;
                        vx0 = 0.0F;
                    } else {
                        edge02 = vy0;
                        edge01 = edge02;
                    }
                    // If the middle vertex is above row 0 too, vy1 is moved along edge 1-2 to row
                    // 0, so the lower half starts at the right column when the upper half has no
                    // rows.
                    if (vx1 < 0.0F) {
                        vy1 -= vx1 * dxAB;
                        vx1 = 0.0F;
                    }
                    // The texture planes are measured in rows from source.hashHead. They are
                    // evaluated at the clamped first row, so texture rows above row 0 are skipped
                    // along with the pixels.
                    int rowOffset = (int) vx0 - source.hashHead;
                    // Each texture plane is its base plus its row step times the row distance from
                    // hashHead.
                    int texU = texURow * rowOffset + texUBase;
                    int texV = texVRow * rowOffset + texVBase;
                    int texQ = rowOffset * texQRow + texQBase;
                    // Picks the left edge. When the top and middle rows differ, the long edge 0-2
                    // is left if it steps fewer columns per row than edge 0-1. When they share a
                    // row, edge 0-2 is left if it steps right faster than edge 1-2, since both
                    // meet at vertex 2. drawSpan2 always receives the left column first.
                    if (vx0 != vx1 && dxAC < dxBC || vx0 == vx1 && dxAC > dxAB) {
                        // Row counts come from the rounded rows: upperRows covers firstRow to
                        // midRow - 1 and lowerRows covers midRow to the clamped bottom - 1.
                        // Example: rows 2, 5 and 9 give 3 upper rows and 4 lower rows.
                        float firstRow = (int) (vx0 + 0.5F);
                        float midRow = (int) (vx1 + 0.5F);
                        float lowerRows = (int) (rowEnd + 0.5F) - midRow;
                        float upperRows = midRow - firstRow;
                        // offset is the pixel index of column 0 on the current row. It grows by
                        // Rasterizer2D.width each row, so rowOffsets is read only for the first
                        // row, which must be at least 0 after the clipping above.
                        int offset = spanTable[(int) firstRow];
                        while (true) {
                            // The count drops before the test, so the loop draws exactly upperRows
                            // rows and none when the count is 0 or less.
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F)) {
                                break;
                            }
                            // Columns are truncated to int. texU, texV and texQ are the texture
                            // planes on this row, and the span arguments are their steps per
                            // 8-pixel block.
                            drawSpan2(Rasterizer2D.pixels, texels, offset, (int) edge02, (int) edge01, shade, dbdx,
                                    wRow, wdwdx, texU, texV, texQ, texUSpan, texVSpan, texQSpan);
                            // Every per-row value advances together, so the edges, shade, depth
                            // and texture planes stay on the same row.
                            edge02 += dxAC;
                            edge01 += dxBC;
                            shade += dbdy;
                            offset += Rasterizer2D.width;
                            texU += texURow;
                            texV += texVRow;
                            texQ += texQRow;
                            wRow += wdwdy;
                        }
                        // The lower half swaps edge 0-1 for edge 1-2, held in vy1, keeps the long
                        // edge, and returns when its rows are done.
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F)) {
                                return;
                            }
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
                    // The long edge is on the right here, so edge01 goes first as the left column
                    // in the upper half and vy1 goes first in the lower half.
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
                    // The lower half again follows edge 1-2 in vy1 against the long edge 0-2 and
                    // returns after the last row.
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
                // Vertex 2 is the middle row here and vertex 1 the bottom. edge01 follows the long
                // edge 0-1, and vy0 is reused to follow edge 0-2 for the upper half.
                float edge01;
                if (vx0 < 0.0F) {
                    edge01 = vy0 - vx0 * dxBC;
                    // The float product is truncated once after subtracting, which matches the
                    // integer form used in the other branches when vx0 is a whole number.
                    shade = (int) (shade - dbdy * vx0);
                    vy0 -= vx0 * dxAC;
                    vx0 = 0.0F;
                } else {
                    edge01 = vy0;
                }
                // rowEnd is vertex 2's clamped row. If it is above row 0, vy2 is moved along edge
                // 1-2 to row 0 before the lower half starts.
                if (rowEnd < 0.0F) {
                    vy2 -= rowEnd * dxAB;
                    rowEnd = 0.0F;
                }
                // The texture planes again start at the first drawn row, measured from hashHead.
                int rowOffset = (int) vx0 - source.hashHead;
                int texU = texURow * rowOffset + texUBase;
                int texV = texVRow * rowOffset + texVBase;
                int texQ = rowOffset * texQRow + texQBase;
                // Edge 0-2 is left when it steps fewer columns per row than the long edge 0-1. For
                // a flat top, where vertices 0 and 2 share a row, vertex 2 is left when edge 1-2
                // steps right faster than edge 0-1, as both meet at vertex 1.
                if (vx0 != rowEnd && dxAC < dxBC || vx0 == rowEnd && dxAB > dxBC) {
                    // The upper half ends at vertex 2's row and the lower half runs on to vertex
                    // 1's clamped row.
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
                // Mirror of the block above with the long edge 0-1 on the left, so edge01 is
                // passed first.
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
            // The block where vertex 1 is on top applies the same limit test and clamps vertices 2
            // and 0 to the bottom limit.
            if (!(vx1 >= bottom)) {
                if (vx2 > bottom) {
                    vx2 = bottom;
                }
                if (vx0 > bottom) {
                    vx0 = bottom;
                }
                // The shade and depth now start from vertex 1's colour and exact position.
                int shade = rowStart((int) vy1, dbdx, c1 << 9, dbdx);
                float wRow = lerpWithFraction(y1, x1, w1, wdwdx, wdwdy);
                // Vertex 2 is the middle row and vertex 0 the bottom. edge12 follows edge 1-2, and
                // vy1 is reused for the long edge 1-0, both moved to row 0 when vertex 1 is above
                // it.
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
                    // When vertex 2 is above row 0, vy2 is moved along edge 0-2 so the lower half
                    // starts on row 0.
                    if (vx2 < 0.0F) {
                        vy2 -= vx2 * dxAC;
                        vx2 = 0.0F;
                    }
                    // The texture planes are evaluated at vertex 1's clamped row, measured from
                    // hashHead.
                    int rowOffset = (int) vx1 - source.hashHead;
                    int texU = texURow * rowOffset + texUBase;
                    int texV = texVRow * rowOffset + texVBase;
                    int texQ = rowOffset * texQRow + texQBase;
                    // The long edge 0-1 is left when it steps fewer columns than edge 1-2. On a
                    // flat top it is left when it steps right faster than edge 0-2, since both
                    // meet at vertex 0.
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
                            // The lower half pairs the long edge in vy1 with edge 0-2 in vy2.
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
                    // Mirror with the long edge on the right, so edge12 and then vy2 are passed as
                    // the left column.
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
                // Vertex 0 is the middle row and vertex 2 the bottom. The long edge is now 1-2 in
                // edge12, and vy1 follows edge 1-0.
                float edge12;
                if (vx1 < 0.0F) {
                    shade -= (int) vx1 * dbdy;
                    edge12 = vy1 - vx1 * dxAB;
                    vy1 -= vx1 * dxBC;
                    vx1 = 0.0F;
                } else {
                    edge12 = vy1;
                }
                // A middle vertex above row 0 moves vy0 along edge 0-2 to row 0 for the lower
                // half.
                if (vx0 < 0.0F) {
                    vy0 -= vx0 * dxAC;
                    vx0 = 0.0F;
                }
                int rowOffset = (int) vx1 - source.hashHead;
                int texU = texURow * rowOffset + texUBase;
                int texV = texVRow * rowOffset + texVBase;
                int texQ = rowOffset * texQRow + texQBase;
                // The upper half runs from vertex 1 to vertex 0 and the lower half from vertex 0
                // to vertex 2's clamped row.
                float firstRow = (int) (vx1 + 0.5F);
                float midRow = (int) (vx0 + 0.5F);
                float lowerRows = (int) (vx2 + 0.5F) - midRow;
                float upperRows = midRow - firstRow;
                int offset = spanTable[(int) firstRow];
                // Only the slope test chooses the side here. Edge 1-0 is left when it steps fewer
                // columns per row than the long edge 1-2.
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
                        // The lower half replaces edge 1-0 with edge 0-2, held in vy0.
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
                // Mirror with the long edge 1-2 on the left.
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
            // The block where vertex 2 is on top applies the same limit test and clamps vertices 0
            // and 1 to the bottom limit.
            if (!(vx2 >= bottom)) {
                if (vx0 > bottom) {
                    vx0 = bottom;
                }
                if (vx1 > bottom) {
                    vx1 = bottom;
                }
                // The shade and depth start from vertex 2's colour and exact position.
                int shade = rowStart((int) vy2, dbdx, c2 << 9, dbdx);
                float wRow = lerpWithFraction(y2, x2, w2, wdwdx, wdwdy);
                // Vertex 0 is the middle row and vertex 1 the bottom. edge12 follows the long edge
                // 2-1, and vy2 is reused for edge 2-0.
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
                    // A middle vertex above row 0 moves vy0 along edge 0-1 to row 0 before the
                    // lower half.
                    if (vx0 < 0.0F) {
                        vy0 -= vx0 * dxBC;
                        vx0 = 0.0F;
                    }
                    // The texture planes are evaluated at vertex 2's clamped row, measured from
                    // hashHead.
                    int rowOffset = (int) vx2 - source.hashHead;
                    int texU = texURow * rowOffset + texUBase;
                    int texV = texVRow * rowOffset + texVBase;
                    int texQ = rowOffset * texQRow + texQBase;
                    float firstRow = (int) (vx2 + 0.5F);
                    float midRow = (int) (vx0 + 0.5F);
                    float lowerRows = (int) (vx1 + 0.5F) - midRow;
                    float upperRows = midRow - firstRow;
                    int offset = spanTable[(int) firstRow];
                    // The long edge 2-1 is left when it steps fewer columns per row than edge 2-0.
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
                            // The lower half pairs the long edge with edge 0-1, held in vy0.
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
                    // Mirror with the long edge on the right.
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
                // Vertex 1 is the middle row and vertex 0 the bottom. edge02 follows the long edge
                // 2-0, and vy2 is reused for edge 2-1.
                float edge02;
                if (vx2 < 0.0F) {
                    edge02 = vy2 - vx2 * dxAC;
                    vy2 -= vx2 * dxAB;
                    shade -= (int) vx2 * dbdy;
                    vx2 = 0.0F;
                } else {
                    edge02 = vy2;
                }
                // A middle vertex above row 0 moves vy1 along edge 0-1 to row 0.
                if (vx1 < 0.0F) {
                    vy1 -= vx1 * dxBC;
                    vx1 = 0.0F;
                }
                int rowOffset = (int) vx2 - source.hashHead;
                int texU = texURow * rowOffset + texUBase;
                int texV = texVRow * rowOffset + texVBase;
                int texQ = rowOffset * texQRow + texQBase;
                // The upper half ends at vertex 1's row and the lower half runs on to vertex 0's
                // clamped row.
                float firstRow = (int) (vx2 + 0.5F);
                float midRow = (int) (vx1 + 0.5F);
                float lowerRows = (int) (vx0 + 0.5F) - midRow;
                float upperRows = midRow - firstRow;
                int offset = spanTable[(int) firstRow];
                // Edge 2-1 is left when it steps fewer columns per row than the long edge 2-0.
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
                        // The lower half replaces edge 2-1 with edge 1-0, held in vy1.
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
                // Mirror with the long edge 2-0 on the left.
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

	/**
	 * Moves each field of a packed 16-bit colour toward a target by weight / 128: hue in bits
	 * 10-15, saturation in bits 7-9 and luminance in bits 0-6. A target of -1 leaves that field as
	 * it is. Example: hue 10, target 20 and weight 64 give 10 + (10 * 64 >> 7) = 15, while weight
	 * 128 reaches the target exactly.
	 */
	public static int blendHsl(int hsl, byte hueTarget, byte satTarget, byte lumTarget, byte weight) {
		int hue = hsl >> 10 & 0x3f;
		int sat = hsl >> 7 & 7;
		int lum = hsl & 0x7f;
		// The weight byte is read as unsigned, 0 to 255.
		int w = weight & 0xff;
		int h = hueTarget != -1 ? hue + ((hueTarget - hue) * w >> 7) : hue;
		int s = satTarget != -1 ? sat + ((satTarget - sat) * w >> 7) : sat;
		int l = lumTarget != -1 ? lum + ((lumTarget - lum) * w >> 7) : lum;
		// The fields are recombined without clamping and the result is cut to its low 16 bits.
		return (h << 10 | s << 7 | l) & 0xffff;
	}

	/**
	 * Scales only the 7-bit luminance by factor / 128, clamps it to 2..126 and keeps the other
	 * nine bits. Example: luminance 100 with factor 64 gives 50, and with factor 255 gives 199,
	 * which is clamped to 126.
	 */
	public static final int scaleBrightness(int hsl, int factor) {
		int lum = (hsl & 127) * factor >> 7;
		if (lum < 2) {
			lum = 2;
		} else if (lum > 126) {
			lum = 126;
		}
		return (hsl & 0xFF80) + lum;
	}

	/**
	 * Evaluates a shifted reciprocal of x. Example: x = 225 gives 150.75377 / 151.50754 +
	 * 1.0100503, about 2.005. The result falls toward 1.0100503 as x grows.
	 */
	public static float brightnessCurve(float x) {
		return 150.75377F / ((x - 75.0F) * 1.0100503F) + 1.0100503F;
	}

	/**
	 * Returns -1, all bits set, when a - b has its sign bit set, which means a < b, and 0
	 * otherwise. Equal inputs give +0.0 and so 0. Callers AND the result with colours and depths
	 * to choose values without branching.
	 */
	public static final int signOfDifference(float a, float b) {
		return Float.floatToRawIntBits(a - b) >> 31;
	}

	/**
	 * The value a plane reaches at column 0 when it holds base at the given column and changes by
	 * step per column, plus bias.
	 */
	public static int rowStart(int column, int step, int base, int bias) {
		// Example: column 4, step 1024, base 5120 and bias 1024 give 5120 - 4096 + 1024 = 2048.
		// The draw methods pass the step as the bias, so the result is one column step past the
		// true column-0 value.
		return base - column * step + bias;
	}

	/**
	 * Starts from origin - value * step + step, the plane at column 0 plus one column step, then
	 * moves it in rows. For a negative fraction it first subtracts (int)fraction * scale, and it
	 * always subtracts (fraction - (int)(fraction + 0.5)) * scale. Example: value 10, fraction
	 * 3.2, origin 5, step 0.5 and scale 2 give 0.5 - 0.4 = 0.1, the value on row 3.
	 */
	public static float lerpWithFraction(float value, float fraction, float origin, float step, float scale) {
		float r = origin - value * step + step;
		if (fraction < 0.0f) {
			r -= ((int) fraction) * scale;
		}
		return r - (fraction - (int) (0.5f + fraction)) * scale;
	}

	/**
	 * True only for mode 0, the value that selects the floating-point paths in every draw method.
	 */
	public final boolean isFlat() {
		return switch (mode) {
			case 0 -> true;
			default -> false;
		};
	}

	/**
	 * Fills columns start to end - 1 of the row at offset with palette colours. The palette index
	 * starts at srcOffset + start * srcStep in 8.8 fixed point and advances by srcStep per pixel.
	 * No depth is read or written. state.flush takes one sample per four pixels, and a nonzero
	 * state.faceAlpha blends with faceAlpha as the existing pixel's weight out of 256.
	 */
	public void drawAffineTexturedSpan(int[] pixels, int offset, int xStart, int xEnd, int srcOffset, int srcStep) {
		StreamState stream = state;
		// Clamping happens only when clipEdges is set, giving end = min(xEnd, maxLazy) and start =
		// max(xStart, 0). Without it the caller must keep the range inside the row.
		int end = stream.clipEdges ? (stream.maxLazy <= xEnd ? stream.maxLazy : xEnd) : xEnd;
		int start = stream.clipEdges ? (xStart < 0 ? 0 : xStart) : xStart;
		if (start >= end) {
			return;
		}
		int px = offset + start;
		// srcPos is computed for the clamped start, so clipping the left edge does not shift the
		// colour ramp.
		int srcPos = srcOffset + start * srcStep;
		// palette index is the source position clamped at zero, in 8.8 fixed point
		if (!stream.flush) {
			// count is at least 1 after the start < end check, so the do-while loops below write
			// exactly count pixels.
			int count = end - start;
			int colors[] = this.palette;
			int alpha = stream.faceAlpha;
			if (alpha == 0) {
				do {
					int li = (~(srcPos >> 31) & srcPos) >> 8;
					srcPos += srcStep;
					Client.writePixel(px++, colors[li], pixels);
				} while (--count > 0);
			} else {
				// inv is the palette colour's weight. For example, alpha 64 keeps a quarter of the
				// existing pixel and adds three quarters of the palette colour.
				int inv = 256 - alpha;
				do {
					int li = (~(srcPos >> 31) & srcPos) >> 8;
					srcPos += srcStep;
					int sample = colors[li];
					int dst = pixels[px];
					// Green is weighted through the 0xFF00 mask on its own, while red and blue
					// share one multiply through 0xFF00FF because each product stays below the
					// next kept byte. The masks drop the fraction bits. Example: alpha 128 turns a
					// red byte of 255 into 127.
					Client.writePixel(px++,
							((dst & 65280) * alpha >> 8 & 65280) + ((dst & 16711935) * alpha >> 8 & 16711935)
									+ (((sample & 65280) * inv >> 8 & 65280) + ((sample & 16711935) * inv >> 8 & 16711935)),
							pixels);
				} while (--count > 0);
			}
		} else {
			int count = end - start;
			int colors[] = this.palette;
			// The quad loop repeats one sample across four pixels and moves srcPos four steps per
			// quad, so each quad starts where a per-pixel walk would be.
			int countQuad = count >> 2;
			int srcStepQuad = srcStep << 2;
			int alpha = stream.faceAlpha;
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
				// The up to three leftover pixels share one sample taken at the position reached
				// after the last quad.
				int countMod = count & 3;
				if (countMod > 0) {
					int sample = colors[(~(srcPos >> 31) & srcPos) >> 8];
					do {
						Client.writePixel(px++, sample, pixels);
					} while (--countMod > 0);
				}
			} else {
				int inv = 256 - alpha;
				// The palette colour's share is computed once per quad since all four pixels use
				// the same sample; only the existing pixels are read and weighted one by one.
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
				// The leftover pixels reuse one weighted sample in the same way.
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

	/**
	 * Fills a triangle with one colour. The first three floats are the vertex rows, clipped
	 * against state.limit and used with rowOffsets, the next three are the columns, and the last
	 * three the depths used only by mode 0. Mode 0 rounds the vertices, interpolates depth and
	 * draws with drawPixels. Other modes truncate, step the edges in 14-bit fixed point and draw
	 * with fillSpan.
	 */
	public final void drawTriangle(float x, float xCurve, float xAlpha, float y, float yCurve, float yAlpha, float z,
			float zCurve, float zAlpha, int color) {
		switch (mode) {
		case 0: {
			// Adding 0.5 before truncating rounds non-negative coordinates to the nearest integer;
			// the x values are rows and the y values columns.
			float y1 = (int) (y + 0.5F);
			float y2 = (int) (yCurve + 0.5F);
			float y3 = (int) (yAlpha + 0.5F);
			float x1 = (int) (x + 0.5F);
			float x2 = (int) (xCurve + 0.5F);
			float x3 = (int) (xAlpha + 0.5F);
			float dy2 = y2 - y1;
			float dx2 = x2 - x1;
			float dy3 = y3 - y1;
			float dx3 = x3 - x1;
			// The depth plane uses the unrounded coordinates. Only its determinant is tested, so a
			// triangle that rounds to a line may still draw rows.
			float dy4 = yCurve - y;
			float dx4 = xCurve - x;
			float dy5 = yAlpha - y;
			float dx5 = xAlpha - x;
			float det = dy4 * dx5 - dx4 * dy5;
			if (det == 0.0F) {
				return;
			}
			float dz4 = zCurve - z;
			float dz5 = zAlpha - z;
			// Depth step along a span and from one row to the next
			float slopeX = (dx5 * dz4 - dx4 * dz5) / det;
			float slopeY = (dy4 * dz5 - dy5 * dz4) / det;
			// Column change per row along each edge, or 0 for an edge on a single row: slopeA is
			// the second-to-third edge, slopeB the first-to-second and slopeC the first-to-third.
			float slopeA = x2 != x3 ? (y3 - y2) / (x3 - x2) : 0.0F;
			float slopeB = x1 != x2 ? dy2 / dx2 : 0.0F;
			float slopeC = x1 != x3 ? dy3 / dx3 : 0.0F;
			TextureSource texture = state;
			int[] lineOffsets = texture.rowOffsets;
			// The name aside, this is state.limit, the first row that is never drawn.
			int textureSize = texture.limit;
			// The vertex with the smallest row is the top, with ties going to the first and then
			// the second. Each block first rejects a top at or past the limit and clamps the other
			// rows to it.
			if (x1 <= x2 && x1 <= x3) {
				if (x1 >= textureSize) {
					return;
				}
				if (x2 > textureSize) {
					x2 = textureSize;
				}
				if (x3 > textureSize) {
					x3 = textureSize;
				}
				// Depth at column 0 of the first drawn row plus one column step, taken from the
				// first vertex's exact position.
				float depth = lerpWithFraction(y, x, z, slopeX, slopeY);
				// The second vertex is the middle row here. yEdge follows edge 1-2 and y1 is
				// reused for the long edge 1-3, both moved down to row 0 when the top is above it.
				if (x2 < x3) {
					float yEdge;
					if (x1 < 0.0F) {
						yEdge = y1 - x1 * slopeB;
						y1 -= x1 * slopeC;
						x1 = 0.0F;
					} else {
						yEdge = y1;
					}
					// A middle vertex above row 0 moves y2 along edge 2-3 so the lower half starts
					// on row 0.
					if (x2 < 0.0F) {
						y2 -= x2 * slopeA;
						x2 = 0.0F;
					}
					// The long edge is left when it steps fewer columns per row than edge 1-2. On
					// a flat top it is left when it steps right faster than edge 2-3, since both
					// meet at the third vertex.
					if (x1 != x2 && slopeC < slopeB || x1 == x2 && slopeC > slopeA) {
						float startRow = (int) (x1 + 0.5F);
						float middleRow = (int) (x2 + 0.5F);
						float lowerRows = (int) (x3 + 0.5F) - middleRow;
						float upperRows = middleRow - startRow;
						int offset = lineOffsets[(int) startRow];
						// Pre-decrement loops draw exactly the counted rows and nothing for a
						// count of 0 or less.
						while (--upperRows >= 0.0F) {
							// drawPixels gets the left and right columns truncated to int, the
							// depth at column 0 of this row and the depth step per column.
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y1, (int) yEdge, depth, slopeX);
							y1 += slopeC;
							yEdge += slopeB;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y1, (int) y2, depth, slopeX);
							y1 += slopeC;
							y2 += slopeA;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					} else {
						float startRow = (int) (x1 + 0.5F);
						float middleRow = (int) (x2 + 0.5F);
						float lowerRows = (int) (x3 + 0.5F) - middleRow;
						float upperRows = middleRow - startRow;
						int offset = lineOffsets[(int) startRow];
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y1, depth, slopeX);
							y1 += slopeC;
							yEdge += slopeB;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y2, (int) y1, depth, slopeX);
							y1 += slopeC;
							y2 += slopeA;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					}
				} else {
					// The third vertex is the middle row here. The same two edges leave the first
					// vertex, and the lower half follows edge 3-2 in y3.
					float yEdge;
					if (x1 < 0.0F) {
						yEdge = y1 - x1 * slopeB;
						y1 -= x1 * slopeC;
						x1 = 0.0F;
					} else {
						yEdge = y1;
					}
					if (x3 < 0.0F) {
						y3 -= x3 * slopeA;
						x3 = 0.0F;
					}
					// On a flat top, where the first and third vertices share a row, the third is
					// left when edge 3-2 steps right faster than the long edge 1-2.
					if (x1 != x3 && slopeC < slopeB || x1 == x3 && slopeA > slopeB) {
						float startRow = (int) (x1 + 0.5F);
						float middleRow = (int) (x3 + 0.5F);
						float lowerRows = (int) (x2 + 0.5F) - middleRow;
						float upperRows = middleRow - startRow;
						int offset = lineOffsets[(int) startRow];
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y1, (int) yEdge, depth, slopeX);
							y1 += slopeC;
							yEdge += slopeB;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y3, (int) yEdge, depth, slopeX);
							y3 += slopeA;
							yEdge += slopeB;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					} else {
						float startRow = (int) (x1 + 0.5F);
						float middleRow = (int) (x3 + 0.5F);
						float lowerRows = (int) (x2 + 0.5F) - middleRow;
						float upperRows = middleRow - startRow;
						int offset = lineOffsets[(int) startRow];
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y1, depth, slopeX);
							y1 += slopeC;
							yEdge += slopeB;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y3, depth, slopeX);
							y3 += slopeA;
							yEdge += slopeB;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					}
				}
			} else if (x2 <= x3) {
				if (x2 >= textureSize) {
					return;
				}
				if (x3 > textureSize) {
					x3 = textureSize;
				}
				if (x1 > textureSize) {
					x1 = textureSize;
				}
				// With the second vertex on top, depth starts from its exact position.
				float depth = lerpWithFraction(yCurve, xCurve, zCurve, slopeX, slopeY);
				// The third vertex is the middle row. yEdge follows the long edge 2-1 and y2
				// follows edge 2-3.
				if (x3 < x1) {
					float yEdge;
					if (x2 < 0.0F) {
						yEdge = y2 - x2 * slopeB;
						y2 -= x2 * slopeA;
						x2 = 0.0F;
					} else {
						yEdge = y2;
					}
					if (x3 < 0.0F) {
						y3 -= x3 * slopeC;
						x3 = 0.0F;
					}
					// The long edge is left when it steps fewer columns per row. On a flat top it
					// is left when it steps right faster than edge 1-3, since both meet at the
					// first vertex.
					if (x2 != x3 && slopeB < slopeA || x2 == x3 && slopeB > slopeC) {
						float startRow = (int) (x2 + 0.5F);
						float middleRow = (int) (x3 + 0.5F);
						float lowerRows = (int) (x1 + 0.5F) - middleRow;
						float upperRows = middleRow - startRow;
						int offset = lineOffsets[(int) startRow];
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y2, depth, slopeX);
							yEdge += slopeB;
							y2 += slopeA;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y3, depth, slopeX);
							yEdge += slopeB;
							y3 += slopeC;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					} else {
						float startRow = (int) (x2 + 0.5F);
						float middleRow = (int) (x3 + 0.5F);
						float lowerRows = (int) (x1 + 0.5F) - middleRow;
						float upperRows = middleRow - startRow;
						int offset = lineOffsets[(int) startRow];
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y2, (int) yEdge, depth, slopeX);
							yEdge += slopeB;
							y2 += slopeA;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y3, (int) yEdge, depth, slopeX);
							yEdge += slopeB;
							y3 += slopeC;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					}
				} else {
					// The first vertex is the middle row and the third the bottom. yEdge follows
					// edge 2-1 and y2 the long edge 2-3, and the lower half follows edge 1-3 in
					// y1.
					float yEdge;
					if (x2 < 0.0F) {
						yEdge = y2 - x2 * slopeB;
						y2 -= x2 * slopeA;
						x2 = 0.0F;
					} else {
						yEdge = y2;
					}
					if (x1 < 0.0F) {
						y1 -= x1 * slopeC;
						x1 = 0.0F;
					}
					float startRow = (int) (x2 + 0.5F);
					float middleRow = (int) (x1 + 0.5F);
					float lowerRows = (int) (x3 + 0.5F) - middleRow;
					float upperRows = middleRow - startRow;
					int offset = lineOffsets[(int) startRow];
					// Only the slope test chooses the side here. Edge 2-1 is left when it steps
					// fewer columns per row than the long edge.
					if (slopeB < slopeA) {
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y2, depth, slopeX);
							yEdge += slopeB;
							y2 += slopeA;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y1, (int) y2, depth, slopeX);
							y1 += slopeC;
							y2 += slopeA;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					} else {
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y2, (int) yEdge, depth, slopeX);
							yEdge += slopeB;
							y2 += slopeA;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y2, (int) y1, depth, slopeX);
							y1 += slopeC;
							y2 += slopeA;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					}
				}
			} else {
				// The block where the third vertex is on top clamps the first and second rows to
				// the limit.
				if (x3 >= textureSize) {
					return;
				}
				if (x1 > textureSize) {
					x1 = textureSize;
				}
				if (x2 > textureSize) {
					x2 = textureSize;
				}
				float depth = lerpWithFraction(yAlpha, xAlpha, zAlpha, slopeX, slopeY);
				// The first vertex is the middle row. yEdge follows the long edge 3-1... no: yEdge
				// follows edge 3-1 and y3 the long edge 3-2, and the lower half follows edge 1-2
				// in y1.
				if (x1 < x2) {
					float yEdge;
					if (x3 < 0.0F) {
						yEdge = y3 - x3 * slopeC;
						y3 -= x3 * slopeA;
						x3 = 0.0F;
					} else {
						yEdge = y3;
					}
					if (x1 < 0.0F) {
						y1 -= x1 * slopeB;
						x1 = 0.0F;
					}
					float startRow = (int) (x3 + 0.5F);
					float middleRow = (int) (x1 + 0.5F);
					float lowerRows = (int) (x2 + 0.5F) - middleRow;
					float upperRows = middleRow - startRow;
					int offset = lineOffsets[(int) startRow];
					// Edge 3-2 is left when it steps fewer columns per row than edge 3-1.
					if (slopeA < slopeC) {
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y3, (int) yEdge, depth, slopeX);
							y3 += slopeA;
							yEdge += slopeC;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y3, (int) y1, depth, slopeX);
							y3 += slopeA;
							y1 += slopeB;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					} else {
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y3, depth, slopeX);
							y3 += slopeA;
							yEdge += slopeC;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y1, (int) y3, depth, slopeX);
							y3 += slopeA;
							y1 += slopeB;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					}
				} else {
					// The second vertex is the middle row. yEdge follows the long edge 3-1, y3
					// follows edge 3-2, and the lower half follows edge 2-1 in y2.
					float yEdge;
					if (x3 < 0.0F) {
						yEdge = y3 - x3 * slopeC;
						y3 -= x3 * slopeA;
						x3 = 0.0F;
					} else {
						yEdge = y3;
					}
					if (x2 < 0.0F) {
						y2 -= x2 * slopeB;
						x2 = 0.0F;
					}
					float startRow = (int) (x3 + 0.5F);
					float middleRow = (int) (x2 + 0.5F);
					float lowerRows = (int) (x1 + 0.5F) - middleRow;
					float upperRows = middleRow - startRow;
					int offset = lineOffsets[(int) startRow];
					if (slopeA < slopeC) {
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y3, (int) yEdge, depth, slopeX);
							y3 += slopeA;
							yEdge += slopeC;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y2, (int) yEdge, depth, slopeX);
							y2 += slopeB;
							yEdge += slopeC;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					} else {
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y3, depth, slopeX);
							y3 += slopeA;
							yEdge += slopeC;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
						while (--lowerRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) yEdge, (int) y2, depth, slopeX);
							y2 += slopeB;
							yEdge += slopeC;
							offset += Rasterizer2D.width;
							depth += slopeY;
						}
					}
				}
			}
			// Every branch of mode 0 ends here; a rejected top row returns earlier.
			return;
		}
		default: {
			// The fixed-point path truncates toward zero instead of rounding and keeps no depth.
			int y1 = (int) y;
			int y2 = (int) yCurve;
			int y3 = (int) yAlpha;
			int x1 = (int) x;
			int x2 = (int) xCurve;
			int x3 = (int) xAlpha;
			// Row where the second half of the triangle starts
			int splitRow = 0;
			// Edge steps in 14-bit fixed point
			int stepAB = x1 != x2 ? ((y2 - y1) << 14) / (x2 - x1) : 0;
			// Each step is the column change per row scaled by 2^14. Example: a 20-column change
			// over 10 rows gives (20 << 14) / 10 = 32768, two columns per row. stepAC divides the
			// reversed differences, which gives the same sign as third minus first.
			int stepBC = x2 != x3 ? ((y3 - y2) << 14) / (x3 - x2) : 0;
			int stepAC = x1 != x3 ? ((y1 - y3) << 14) / (x1 - x3) : 0;
			TextureSource texture = state;
			// As in mode 0, textureSize is state.limit, the first row that is never drawn.
			int[] lineOffsets = texture.rowOffsets;
			int textureSize = texture.limit;
			// The first vertex is on top here. It is rejected at or past the limit, and the other
			// two rows are clamped to it.
			if (x1 <= x2 && x1 <= x3) {
				if (x1 >= textureSize) {
					return;
				}
				if (x2 > textureSize) {
					x2 = textureSize;
				}
				if (x3 > textureSize) {
					x3 = textureSize;
				}
				if (x2 < x3) {
					// fixedA starts at the first vertex's column in 14-bit fixed point and follows
					// edge 1-2, while fixedB follows the long edge 1-3. A top above row 0 moves
					// both down -x1 rows and starts at row 0.
					int fixedA = y1 << 14;
					int fixedB;
					if (x1 < 0) {
						fixedB = fixedA - x1 * stepAC;
						fixedA -= x1 * stepAB;
						x1 = 0;
					} else {
						fixedB = fixedA;
					}
					// fixedC starts the lower half on edge 2-3. A middle vertex above row 0 moves
					// fixedC to row 0 and leaves splitRow at 0, so the upper half has no rows.
					int fixedC = y2 << 14;
					if (x2 < 0) {
						fixedC -= x2 * stepBC;
					} else {
						splitRow = x2;
					}
					// The long edge is left when its step is smaller. On a flat top it is left
					// when it steps right faster than edge 2-3.
					if (x1 != splitRow && stepAC < stepAB || x1 == splitRow && stepAC > stepBC) {
						// Example: rows -4, -1 and 6 give x1 = 0 and splitRow = 0, so no upper
						// rows and 6 lower rows. fixedB has already been moved 4 rows and fixedC 1
						// row, so both sit on row 0.
						int lowerRows = x3 - splitRow;
						int upperRows = splitRow - x1;
						int offset = lineOffsets[x1];
						while (--upperRows >= 0) {
							// Shifting right by 14 drops the fraction, and because the shift is
							// arithmetic, negative columns round toward minus infinity.
							fillSpan(offset, color, fixedB >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedB += stepAC;
							fixedA += stepAB;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedB >> 14, fixedC >> 14, Rasterizer2D.pixels);
							fixedB += stepAC;
							fixedC += stepBC;
							offset += Rasterizer2D.width;
						}
					} else {
						int lowerRows = x3 - splitRow;
						int upperRows = splitRow - x1;
						int offset = lineOffsets[x1];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepAC;
							fixedA += stepAB;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedC >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepAC;
							fixedC += stepBC;
							offset += Rasterizer2D.width;
						}
					}
				} else {
					// The third vertex is the middle row here. fixedC starts at its column and
					// follows edge 3-2 for the lower half.
					int fixedA = y1 << 14;
					int fixedB;
					if (x1 < 0) {
						fixedB = fixedA - x1 * stepAC;
						fixedA -= x1 * stepAB;
						x1 = 0;
					} else {
						fixedB = fixedA;
					}
					int fixedC = y3 << 14;
					if (x3 < 0) {
						fixedC -= x3 * stepBC;
					} else {
						splitRow = x3;
					}
					// On a flat top the third vertex is left when edge 3-2 steps right faster than
					// the long edge 1-2.
					if (x1 != splitRow && stepAC < stepAB || x1 == splitRow && stepBC > stepAB) {
						int lowerRows = x2 - splitRow;
						int upperRows = splitRow - x1;
						int offset = lineOffsets[x1];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedB >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedB += stepAC;
							fixedA += stepAB;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedC >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedC += stepBC;
							fixedA += stepAB;
							offset += Rasterizer2D.width;
						}
					} else {
						int lowerRows = x2 - splitRow;
						int upperRows = splitRow - x1;
						int offset = lineOffsets[x1];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepAC;
							fixedA += stepAB;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedC >> 14, Rasterizer2D.pixels);
							fixedC += stepBC;
							fixedA += stepAB;
							offset += Rasterizer2D.width;
						}
					}
				}
			} else if (x2 <= x3) {
				// The block where the second vertex is on top clamps the third and first rows to
				// the limit.
				if (x2 >= textureSize) {
					return;
				}
				if (x3 > textureSize) {
					x3 = textureSize;
				}
				if (x1 > textureSize) {
					x1 = textureSize;
				}
				if (x3 < x1) {
					// fixedA follows edge 2-3 and fixedB the long edge 2-1, both starting at the
					// second vertex.
					int fixedA = y2 << 14;
					int fixedB;
					if (x2 < 0) {
						fixedB = fixedA - x2 * stepAB;
						fixedA -= x2 * stepBC;
						x2 = 0;
					} else {
						fixedB = fixedA;
					}
					int fixedC = y3 << 14;
					if (x3 < 0) {
						fixedC -= x3 * stepAC;
					} else {
						splitRow = x3;
					}
					// Edge 2-1 is left when its step is smaller. On a flat top it is left when it
					// steps right faster than edge 1-3.
					if (x2 != splitRow && stepAB < stepBC || x2 == splitRow && stepAB > stepAC) {
						int lowerRows = x1 - splitRow;
						int upperRows = splitRow - x2;
						int offset = lineOffsets[x2];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedB >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedB += stepAB;
							fixedA += stepBC;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedB >> 14, fixedC >> 14, Rasterizer2D.pixels);
							fixedB += stepAB;
							fixedC += stepAC;
							offset += Rasterizer2D.width;
						}
					} else {
						int lowerRows = x1 - splitRow;
						int upperRows = splitRow - x2;
						int offset = lineOffsets[x2];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepAB;
							fixedA += stepBC;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedC >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepAB;
							fixedC += stepAC;
							offset += Rasterizer2D.width;
						}
					}
				} else {
					// The first vertex is the middle row. splitRow becomes its row, or stays 0
					// when it is above row 0 and fixedC has been moved along edge 1-3.
					int fixedA = y2 << 14;
					int fixedB;
					if (x2 < 0) {
						fixedB = fixedA - x2 * stepAB;
						fixedA -= x2 * stepBC;
						x2 = 0;
					} else {
						fixedB = fixedA;
					}
					int fixedC = y1 << 14;
					if (x1 < 0) {
						fixedC -= x1 * stepAC;
					} else {
						splitRow = x1;
					}
					// Only the slope test chooses the side here: edge 2-1 is left when its step is
					// smaller than edge 2-3's.
					if (stepAB < stepBC) {
						int lowerRows = x3 - splitRow;
						int upperRows = splitRow - x2;
						int offset = lineOffsets[x2];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedB >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedB += stepAB;
							fixedA += stepBC;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedC >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedC += stepAC;
							fixedA += stepBC;
							offset += Rasterizer2D.width;
						}
					} else {
						int lowerRows = x3 - splitRow;
						int upperRows = splitRow - x2;
						int offset = lineOffsets[x2];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepAB;
							fixedA += stepBC;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedC >> 14, Rasterizer2D.pixels);
							fixedC += stepAC;
							fixedA += stepBC;
							offset += Rasterizer2D.width;
						}
					}
				}
			} else if (x3 < textureSize) {
				if (x1 > textureSize) {
					x1 = textureSize;
				}
				if (x2 > textureSize) {
					x2 = textureSize;
				}
				if (x1 < x2) {
					// fixedA follows edge 3-1 and fixedB edge 3-2. The first vertex is the middle
					// row and fixedC carries edge 1-2 for the lower half.
					int fixedA = y3 << 14;
					int fixedB;
					if (x3 < 0) {
						fixedB = fixedA - x3 * stepBC;
						fixedA -= x3 * stepAC;
						x3 = 0;
					} else {
						fixedB = fixedA;
					}
					int fixedC = y1 << 14;
					if (x1 < 0) {
						fixedC -= x1 * stepAB;
					} else {
						splitRow = x1;
					}
					if (stepBC < stepAC) {
						int lowerRows = x2 - splitRow;
						int upperRows = splitRow - x3;
						int offset = lineOffsets[x3];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedB >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedB += stepBC;
							fixedA += stepAC;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedB >> 14, fixedC >> 14, Rasterizer2D.pixels);
							fixedB += stepBC;
							fixedC += stepAB;
							offset += Rasterizer2D.width;
						}
					} else {
						int lowerRows = x2 - splitRow;
						int upperRows = splitRow - x3;
						int offset = lineOffsets[x3];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepBC;
							fixedA += stepAC;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedC >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepBC;
							fixedC += stepAB;
							offset += Rasterizer2D.width;
						}
					}
				} else {
					// The second vertex is the middle row. fixedC starts at its column and follows
					// edge 2-1 for the lower half.
					int fixedA = y3 << 14;
					int fixedB;
					if (x3 < 0) {
						fixedB = fixedA - x3 * stepBC;
						fixedA -= x3 * stepAC;
						x3 = 0;
					} else {
						fixedB = fixedA;
					}
					int fixedC = y2 << 14;
					if (x2 < 0) {
						fixedC -= x2 * stepAB;
					} else {
						splitRow = x2;
					}
					if (stepBC < stepAC) {
						int lowerRows = x1 - splitRow;
						int upperRows = splitRow - x3;
						int offset = lineOffsets[x3];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedB >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedB += stepBC;
							fixedA += stepAC;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedC >> 14, fixedA >> 14, Rasterizer2D.pixels);
							fixedC += stepAB;
							fixedA += stepAC;
							offset += Rasterizer2D.width;
						}
					} else {
						int lowerRows = x1 - splitRow;
						int upperRows = splitRow - x3;
						int offset = lineOffsets[x3];
						while (--upperRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedB >> 14, Rasterizer2D.pixels);
							fixedB += stepBC;
							fixedA += stepAC;
							offset += Rasterizer2D.width;
						}
						while (--lowerRows >= 0) {
							fillSpan(offset, color, fixedA >> 14, fixedC >> 14, Rasterizer2D.pixels);
							fixedC += stepAB;
							fixedA += stepAC;
							offset += Rasterizer2D.width;
						}
					}
				}
			}
		}
		}
	}

    /**
     * Writes dst[x + start] up to dst[x + end - 1]. Start and end are clamped only when
     * st.clipEdges is set, and an empty or inverted range writes nothing. st.faceAlpha picks the
     * fill: 0 writes color, 254 shifts pixels left, and any other value blends, with that value as
     * the existing pixel's weight out of 256.
     */
    public void fillSpan(int x, int color, int start, int end, int[] dst) {
        StreamState st = this.state;
        // Columns are clamped only when clipEdges is set; otherwise the caller must keep start and
        // end inside the row.
        if (st.clipEdges) {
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
        // px is the first pixel, and span is split into groups of four plus a remainder of span &
        // 3. Example: a 10-pixel span writes two groups and 2 single pixels.
        int px = x + start;
        int span = end - start;
        int count = span >> 2;
        int alpha = st.faceAlpha;
        if (alpha == 0) {
            // The loop tests the decremented count, so it runs exactly count times and not at all
            // for a span under four pixels.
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
            // Each read runs ahead of the write to the same index, so every pixel takes its
            // neighbour's old value. The last one reads dst[x + end], one past the span.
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
        int inv = 256 - alpha;
        // The new colour's share is computed once, since every pixel uses it. Example: alpha 192
        // keeps 192/256 of each existing pixel and adds 64/256 of color.
        int bias = ((color & 0xff00) * inv >> 8 & 0xff00) + ((color & 0xff00ff) * inv >> 8 & 0xff00ff);
        while (--count >= 0) {
            int src = dst[px];
            int p1 = px + 1;
            // Green and the red-blue pair are weighted separately as in the palette blend, then
            // the shared share is added.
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
     * Draws a shaded, textured triangle. The first three floats are the vertex rows and the next
     * three the columns; drawTriangle2 receives them in that order under the names x and y. Then
     * come the depths, per-vertex shades s0..s2 and three texture-space points (tu, tv, tw), from
     * which the texture planes are built. textureId selects texels from state.store. Mode 0 hands
     * everything to drawTriangle2; other modes draw here with drawScanline and no depth.
     */
    public final void drawTriangle(float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2, int s0, int s1, int s2, int tu0, int tu1, int tu2, int tv0, int tv1, int tv2, int tw0, int tw1, int tw2, int textureId) {
        switch (mode) {
            case 0:
                drawTriangle2(y0, y1, y2, x0, x1, x2, z0, z1, z2, s0, s1, s2, tu0, tu1, tu2, tv0, tv1, tv2, tw0, tw1, tw2, textureId);
                return;
            default:
                StreamState st = this.state;
                // A missing pixel array falls back to drawShadedTriangle in the texture's average
                // colour. With this mode that runs the fixed-point affine path.
                int[] texels = st.store.getPixels(textureId);
                if (texels == null) {
                    int texture = st.store.getAverageColor(textureId);
                    drawShadedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, scaleBrightness(texture, s0), scaleBrightness(texture, s1), scaleBrightness(texture, s2));
                    return;
                }
                // drawScanline reads this flag for every span of the triangle.
                this.alphaBlend = st.store.textures[textureId].enabled;
                // Truncation toward zero, with no rounding, as in the other fixed-point paths.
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
                // Column steps per row in 14-bit fixed point: slope01 for edge 0-1, slope12 for
                // edge 1-2 and slope20 for edge 2-0. An edge on a single row gets 0 so its
                // division never happens.
                int slope01 = iy0 != iy1 ? (dx01 << 14) / dy01 : 0;
                int slope12 = iy1 != iy2 ? (ix2 - ix1 << 14) / (iy2 - iy1) : 0;
                int slope20 = iy0 != iy2 ? (ix0 - ix2 << 14) / (iy0 - iy2) : 0;
                // The integer cross product of the two edges from vertex 0. Zero means the
                // truncated vertices are collinear and nothing is drawn.
                int det = dx01 * dy02 - dy01 * dx02;
                if (det == 0) {
                    return;
                }
                // Shade steps in 9-bit fixed point, dsdx per column and dsdy per row. Example:
                // vertex 1 ten columns right of vertex 0 and vertex 2 ten rows below, with shades
                // 0, 20 and 40, give det 100, dsdx 1024 and dsdy 2048.
                int dsdx = (dy02 * ds01 - dy01 * ds02 << 9) / det;
                int dsdy = (dx01 * ds02 - dx02 * ds01 << 9) / det;
                int windowSize = st.windowSize;
                int du01 = tu0 - tu1;
                int dv01 = tv0 - tv1;
                int dw01 = tw0 - tw1;
                int du02 = tu2 - tu0;
                int dv02 = tv2 - tv0;
                int dw02 = tw2 - tw0;
                // Three texture planes built from the texture-space points. cu, cv and cw are the
                // bases, cuX, cvX and cwX the column steps per 8-pixel block (shift 17), and cuY,
                // cvY and cwY the row steps (shift 14). Steps are divided by windowSize in long
                // arithmetic. drawScanline divides the first two planes by the third to get
                // texture coordinates.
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
                // rowOffsets maps a row to its first pixel index, and limit is the first row that
                // is never drawn.
                int[] rowOffsets = st.rowOffsets;
                int limit = st.limit;
                // Vertex 0 is on top here, with ties going to vertex 0 and then vertex 1. The top
                // is rejected at or past the limit and the other rows are clamped to it.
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
                    // Shade at column 0 of vertex 0's row plus one column step. drawScanline adds
                    // startIndex * dsdx.
                    int sw = rowStart(ix0, dsdx, s0 << 9, dsdx);
                    // Vertex 1 is the middle row. xa follows edge 0-1 and xb the long edge 0-2,
                    // both moved to row 0 together with the shade when the top is above it.
                    if (iy1 < iy2) {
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
                        int xc = ix1 << 14;
                        // A middle vertex above row 0 moves xc along edge 1-2 and sets iy1 to 0,
                        // so the upper half gets no rows.
                        if (iy1 < 0) {
                            xc -= iy1 * slope12;
                            iy1 = 0;
                        }
                        // rowBias is the first drawn row counted from state.hashHead, so each
                        // plane starts at that row and then gains one row step per row.
                        int rowBias = iy0 - st.hashHead;
                        int cuRow = cu + cuY * rowBias;
                        int cvRow = cv + cvY * rowBias;
                        int cwRow = cw + cwY * rowBias;
                        // The long edge 0-2 is left when its step is smaller. On a flat top it is
                        // left when it steps right faster than edge 1-2, as both meet at vertex 2.
                        if (iy0 != iy1 && slope20 < slope01 || iy0 == iy1 && slope20 > slope12) {
                            // countA covers rows iy0 to iy1 - 1 and countB rows iy1 to iy2 - 1,
                            // with iy2 already clamped to the limit.
                            int countB = iy2 - iy1;
                            int countA = iy1 - iy0;
                            int rowIdx = rowOffsets[iy0];
                            while (--countA >= 0) {
                                // drawScanline gets the shade at column 0 and its column step,
                                // plus this row's plane values and their block steps.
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
                        // Mirror with the long edge on the right, so xa and then xc are passed
                        // first.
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
                    // Vertex 2 is the middle row here. xa follows edge 0-1, xb the long edge 0-2,
                    // and xc starts the lower half at vertex 2 on edge 2-1.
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
                    // Edge 0-2 is left when its step is smaller. On a flat top vertex 2 is left
                    // when edge 1-2 steps right faster than edge 0-1.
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
                    // The block where vertex 1 is on top clamps vertices 2 and 0 to the limit and
                    // starts the shade from s1.
                    if (iy1 >= limit) {
                        return;
                    }
                    if (iy2 > limit) {
                        iy2 = limit;
                    }
                    if (iy0 > limit) {
                        iy0 = limit;
                    }
                    int sw = rowStart(ix1, dsdx, s1 << 9, dsdx);
                    // Vertex 2 is the middle row. xa follows edge 1-2 and xb the long edge 1-0,
                    // and xc carries edge 2-0 for the lower half.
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
                        // The long edge 1-0 is left when its step is smaller. On a flat top it is
                        // left when it steps right faster than edge 2-0.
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
                    // Vertex 0 is the middle row and vertex 2 the bottom. xa follows the long edge
                    // 1-2 and xb follows edge 1-0.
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
                    // xc starts the lower half at vertex 0 on edge 0-2. yBias becomes vertex 0's
                    // row, or stays 0 when vertex 0 is above row 0 and xc has been moved to row 0.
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
                    // Only the slope test chooses the side: edge 1-0 is left when its step is
                    // smaller than the long edge's.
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
                    int sw = rowStart(ix2, dsdx, s2 << 9, dsdx);
                    // Vertex 0 is the middle row. xa follows edge 2-0, xb the long edge 2-1, and
                    // xc carries edge 0-1 from vertex 0 for the lower half.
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
                        // yBias is vertex 0's row, or 0 when vertex 0 is above row 0 and xc has
                        // been moved down along edge 0-1.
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
                        // The long edge 2-1 is left when it steps fewer columns per row than edge
                        // 2-0.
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
                    // Vertex 1 is the middle row. xb follows edge 2-1, xa the long edge 2-0, and
                    // xc carries edge 1-0 for the lower half.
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
                    // Edge 2-1 is left when its step is smaller than the long edge's.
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

	// Draws one perspective-correct textured span; texture coordinates are recomputed every 8 pixels
	// and packed as (u << 18) + v, with the texel index taken as (texPos >>> 25) + (texPos & 16256).
	public void drawScanline(int[] dest, int[] texture, int destBase, int startIndex, int endIndex, int uStart,
			int uStep, int xBase, int yBase, int wBase, int dx, int dy, int dw) {
		StreamState stream = this.state;
		// Clipping to 0 and maxLazy happens only when stream.clipEdges is set. Otherwise destBase +
		// startIndex through destBase + endIndex - 1 must already index dest.
		if (stream.clipEdges) {
			int maxLazy = stream.maxLazy;
			// Only the right end is clamped to maxLazy and only the left to 0; an empty range is
			// skipped by the test below.
			endIndex = endIndex <= maxLazy ? endIndex : maxLazy;
			if (startIndex < 0) {
				startIndex = 0;
			}
		}
		if (startIndex < endIndex) {
			int pixel = destBase + startIndex;
			// uAcc is the shade at the first pixel. Its value >> 8 multiplies each channel and the
			// product is shifted down by 8, so 256 means full brightness. Example: shade 100 in
			// 9-bit units is 51200, giving 200, about 78%.
			int uAcc = startIndex * uStep + uStart;
			int spanLen = endIndex - startIndex;
			// The planes are anchored at column matchLength, and dx, dy and dw step 8 columns, so
			// one column is step >> 3.
			int dist = startIndex - stream.matchLength;
			int xAt = (dx >> 3) * dist + xBase;
			int yAt = (dy >> 3) * dist + yBase;
			int wAt = (dw >> 3) * dist + wBase;
			int uFrom;
			int vFrom;
			// The third plane, shifted down by 14, divides the other two. When it is 0 both
			// coordinates become 0 rather than dividing. u is clamped to 0..16256 so u << 18 stays
			// within the top seven bits; v is not clamped.
			int wDiv = wAt >> 14;
			if (wDiv != 0) {
				uFrom = xAt / wDiv;
				vFrom = yAt / wDiv;
				if (uFrom < 0) {
					uFrom = 0;
				} else if (uFrom > 16256) {
					uFrom = 16256;
				}
			} else {
				vFrom = 0;
				uFrom = 0;
			}
			// The coordinates at the end of the first 8-pixel block, computed the same way.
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
			// Both coordinates share one int, so one add steps both. texStep is one eighth of the
			// change over the block. Texel index example: u = 640 and v = 1280 give (640 >> 7) +
			// 1280 = 1285.
			int texPos = (uFrom << 18) + vFrom;
			int texStep = (uTo - uFrom >> 3 << 18) + (vTo - vFrom >> 3);
			// blocks counts the whole 8-pixel blocks. Leftover pixels are drawn after them with
			// the last step.
			int blocks = spanLen >> 3;
			int uStepBlock = uStep << 3;
			int shade = uAcc >> 8;
			// When alphaBlend is set every texel is written; otherwise texels equal to 0 leave the
			// destination unchanged.
			if (alphaBlend) {
				int alpha = stream.faceAlpha;
				if (alpha == 0) {
					if (blocks > 0) {
						do {
							// Each channel is scaled by shade / 256 through the split green and
							// red-blue multiplies, and OR-ing -16777216 forces the top byte to
							// 0xFF.
							int texel1 = texture[(texPos >>> 25) + (texPos & 16256)];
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
							// After eight pixels the next block restarts exactly at the block's
							// end coordinates uTo and vTo, not at the summed texPos, so truncation
							// in the >> 3 steps does not build up across blocks.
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
							texPos = (uTo << 18) + vTo;
							texStep = (nextV - vTo >> 3) + (nextU - uTo >> 3 << 18);
							// The shade is refreshed once per block from the accumulator, so it
							// changes in steps of 8 columns.
							uAcc += uStepBlock;
							shade = uAcc >> 8;
							--blocks;
							vTo = nextV;
							uTo = nextU;
						} while (blocks > 0);
					}
					// The leftover pixels keep the last block's texStep, which points toward
					// coordinates one block further on.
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
					// Blended paths fix the texture weight at (256 - alpha) * shade >> 8 from the
					// first pixel's shade. uAcc is not advanced in these loops, so the weight
					// stays the same across the span.
					int texWeight = (256 - alpha) * shade >> 8;
					if (blocks > 0) {
						do {
							int texel1 = texture[(texPos >>> 25) + (texPos & 16256)];
							int old1 = dest[pixel];
							// The old pixel is weighted by alpha / 256 and the texel by texWeight
							// / 256, their sum is stored, and the top byte is set to 0xFF.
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
				// The non-alphaBlend paths match the ones above except that each texel of 0 is
				// skipped.
				int alpha = stream.faceAlpha;
				if (alpha == 0) {
					if (blocks > 0) {
						do {
							int texel1 = texture[(texPos >>> 25) + (texPos & 16256)];
							// A zero texel leaves the destination pixel as it was.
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
								// The same blend with the two old-pixel terms added instead of
								// OR-ed. Their masks share no bits, so the result is identical.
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

    /**
     * Fills a triangle row by row. The y coordinates come first, then the x coordinates, then the values
     * interpolated across the plane by the floating-point path, then the per-vertex values interpolated by both paths.
     */
    public final void drawShadedTriangle(float vertexYA, float vertexYB, float vertexYC, float vertexXA, float vertexXB, float vertexXC, float vertexZA, float vertexZB, float vertexZC, int textureU, int textureV, int textureColour) {
        // Mode 0 interpolates colour and depth in floats and draws with drawTexturedSpan; other
        // modes use the fixed-point path below.
        switch(this.mode) {
            case 0: {
                // Adding 0.5 before truncating rounds non-negative coordinates; the x values are
                // columns and the y values rows here.
                float xA = (int)(vertexXA + 0.5F);
                float xB = (int)(vertexXB + 0.5F);
                float xC = (int)(vertexXC + 0.5F);

                float yA = (int)(vertexYA + 0.5F);
                float yB = (int)(vertexYB + 0.5F);
                float yC = (int)(vertexYC + 0.5F);

                float deltaXB = xB - xA;
                float deltaYB = yB - yA;
                float deltaXC = xC - xA;
                float deltaYC = yC - yA;

                // The rounded triangle's cross product. Zero means it is degenerate and nothing is
                // drawn.
                float determinant = deltaXB * deltaYC - deltaYB * deltaXC;
                if (determinant == 0.0F)
                    return;

                // The three integer arguments are the colour samples at vertices A, B and C.
                float deltaTextureV1V0 = textureU;
                float deltaTextureV2V0 = textureV;
                float deltaTextureV3V0 = textureColour;

                float vCoordinateStepping1 = deltaTextureV2V0 - deltaTextureV1V0;
                float vCoordinateStepping2 = deltaTextureV3V0 - deltaTextureV1V0;
                // Colour gradients solved by Cramer's rule: vCoordinateStepping3 is the change per
                // column and vCoordinateStepping4 the change per row.
                float vCoordinateStepping3 = (deltaYC * vCoordinateStepping1 - deltaYB * vCoordinateStepping2) / determinant;
                float vCoordinateStepping4 = (vCoordinateStepping2 * deltaXB - vCoordinateStepping1 * deltaXC) / determinant;
                // The depth plane uses the unrounded vertices and its own determinant, which also
                // has to be nonzero.
                float deltaXC1 = vertexXB - vertexXA;
                float deltaYC1 = vertexYB - vertexYA;
                float deltaXC2 = vertexXC - vertexXA;
                float deltaYC2 = vertexYC - vertexYA;
                float determinant2 = deltaXC1 * deltaYC2 - deltaYC1 * deltaXC2;
                if (determinant2 == 0.0F)
                    return;
                float deltaU2 = vertexZB - vertexZA;
                float deltaU3 = vertexZC - vertexZA;
                // uCoordinateStep1 is the depth change per column and uCoordinateStep2 per row.
                float uCoordinateStep1 = (deltaYC2 * deltaU2 - deltaYC1 * deltaU3) / determinant2;
                float uCoordinateStep2 = (deltaU3 * deltaXC1 - deltaU2 * deltaXC2) / determinant2;

                // Column change per row along each edge, or 0 for an edge on one row: invXB is
                // edge B-C, invXA edge A-B and invXC edge A-C.
                float invXB = 0.0F;
                if (yB != yC)
                    invXB = (xC - xB) / (yC - yB);
                float invXA = 0.0F;
                if (yA != yB)
                    invXA = deltaXB / deltaYB;
                float invXC = 0.0F;
                if (yA != yC)
                    invXC = deltaXC / deltaYC;

                // pixelOffsets gives each row's first pixel index, and textureRange is the first
                // row that is never drawn.
                final int[] pixelOffsets = this.state.rowOffsets;
                final int textureRange = this.state.limit;

                /** Vertex A is the topmost one. */
                if (yA <= yB && yA <= yC) {
                    // A top at or past the limit draws nothing. Otherwise rows B and C are clamped
                    // to it.
                    float limit = textureRange;
                    if (yA >= limit)
                        return;
                    if (yB > limit)
                        yB = limit;
                    if (yC > limit)
                        yC = limit;

                    // Colour at column 0 of A's row plus one column step, the float form of
                    // rowStart. Depth starts from A's exact position through lerpWithFraction.
                    float averageShading = deltaTextureV1V0 - xA * vCoordinateStepping3 + vCoordinateStepping3;
                    float averageUCoordinate = lerpWithFraction(vertexXA, vertexYA, vertexZA, uCoordinateStep1, uCoordinateStep2);
                    // B is the middle row. scanlineEndX1 follows the long edge A-C and xA is
                    // reused for edge A-B, both moved to row 0 along with the colour when A is
                    // above it.
                    if (yB < yC) {
                        float scanlineEndX1;
                        if (yA < 0.0F) {
                            scanlineEndX1 = xA - yA * invXC;
                            xA -= yA * invXA;
                            averageShading -= yA * vCoordinateStepping4;
                            yA = 0.0F;
                        } else {
                            scanlineEndX1 = xA;
                        }
                        // A middle vertex above row 0 moves xB along edge B-C so the lower half
                        // starts on row 0.
                        if (yB < 0.0F) {
                            xB -= yB * invXB;
                            yB = 0.0F;
                        }

                        // The long edge A-C is left when its step is smaller. On a flat top it is
                        // left when it steps right faster than edge B-C, since both meet at C.
                        if (yA != yB && invXC < invXA || yA == yB && invXC > invXB) {
                            // Rows are rounded again, so the counts cover the upper half from A to
                            // B - 1 and the lower half from B to C - 1.
                            float startRow = (int)(yA + 0.5F);
                            float splitRow = (int)(yB + 0.5F);
                            float lowerRows = (int)(yC + 0.5F) - splitRow;
                            float upperRows = splitRow - startRow;
                            int rowOffset = pixelOffsets[(int)startRow];
                            while (true) {
                                upperRows -= 1.0F;
                                if (!(upperRows >= 0.0F))
                                    break;
                                // drawTexturedSpan gets the left and right columns, the colour and
                                // depth at column 0 of this row and their column steps.
                                drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xA, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                                scanlineEndX1 += invXC;
                                xA += invXA;
                                averageShading += vCoordinateStepping4;
                                rowOffset += Rasterizer2D.width;
                                averageUCoordinate += uCoordinateStep2;
                            }
                            while (true) {
                                lowerRows -= 1.0F;
                                if (!(lowerRows >= 0.0F))
                                    return;
                                drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xB, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                                scanlineEndX1 += invXC;
                                xB += invXB;
                                averageShading += vCoordinateStepping4;
                                rowOffset += Rasterizer2D.width;
                                averageUCoordinate += uCoordinateStep2;
                            }
                        }

                        // Mirror with the long edge on the right.
                        float startRow = (int)(yA + 0.5F);
                        float splitRow = (int)(yB + 0.5F);
                        float lowerRows = (int)(yC + 0.5F) - splitRow;
                        float upperRows = splitRow - startRow;
                        int rowOffset = pixelOffsets[(int)startRow];
                        while (true) {
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F))
                                break;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xA, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            scanlineEndX1 += invXC;
                            xA += invXA;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F))
                                return;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xB, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            scanlineEndX1 += invXC;
                            xB += invXB;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                    }
                    // C is the middle row here. The same edges leave A, and the lower half follows
                    // edge C-B in xC.
                    float scanlineEndX1;
                    if (yA < 0.0F) {
                        scanlineEndX1 = xA - yA * invXC;
                        xA -= yA * invXA;
                        averageShading -= yA * vCoordinateStepping4;
                        yA = 0.0F;
                    } else {
                        scanlineEndX1 = xA;
                    }
                    if (yC < 0.0F) {
                        xC -= yC * invXB;
                        yC = 0.0F;
                    }

                    // Edge A-C is left when its step is smaller. On a flat top C is left when edge
                    // B-C steps right faster than edge A-B.
                    if (yA != yC && invXC < invXA || yA == yC && invXB > invXA) {
                        float startRow = (int)(yA + 0.5F);
                        float splitRow = (int)(yC + 0.5F);
                        float lowerRows = (int)(yB + 0.5F) - splitRow;
                        float upperRows = splitRow - startRow;
                        int rowOffset = pixelOffsets[(int)startRow];
                        while (true) {
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F))
                                break;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xA, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            scanlineEndX1 += invXC;
                            xA += invXA;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F))
                                return;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xC, (int)xA, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            xC += invXB;
                            xA += invXA;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                    }
                    float startRow = (int)(yA + 0.5F);
                    float splitRow = (int)(yC + 0.5F);
                    float lowerRows = (int)(yB + 0.5F) - splitRow;
                    float upperRows = splitRow - startRow;
                    int rowOffset = pixelOffsets[(int)startRow];
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F))
                            break;
                        drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xA, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                        scanlineEndX1 += invXC;
                        xA += invXA;
                        averageShading += vCoordinateStepping4;
                        rowOffset += Rasterizer2D.width;
                        averageUCoordinate += uCoordinateStep2;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F))
                            return;
                        drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xA, (int)xC, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                        xC += invXB;
                        xA += invXA;
                        averageShading += vCoordinateStepping4;
                        rowOffset += Rasterizer2D.width;
                        averageUCoordinate += uCoordinateStep2;
                    }
                }
                /** Vertex B is the topmost one. */
                if (yB <= yC) {
                    // limit first bounds B and C. It is then reused as A's row clamped to
                    // textureRange and stands in for yA from here on.
                    float limit = textureRange;
                    if (yB >= limit)
                        return;
                    if (yC > limit)
                        yC = limit;
                    if (!(yA > limit))
                        limit = yA;

                    // The colour and depth start from vertex B.
                    float averageShading = deltaTextureV2V0 - xB * vCoordinateStepping3 + vCoordinateStepping3;
                    float averageUCoordinate = lerpWithFraction(vertexXB, vertexYB, vertexZB, uCoordinateStep1, uCoordinateStep2);
                    // C is the middle row and A the bottom. scanlineEndX1 follows the long edge
                    // B-A and xB edge B-C, both moved to row 0 when B is above it.
                    if (yC < limit) {
                        float scanlineEndX1;
                        if (yB < 0.0F) {
                            scanlineEndX1 = xB - yB * invXA;
                            xB -= yB * invXB;
                            averageShading -= yB * vCoordinateStepping4;
                            yB = 0.0F;
                        } else {
                            scanlineEndX1 = xB;
                        }
                        if (yC < 0.0F) {
                            xC -= yC * invXC;
                            yC = 0.0F;
                        }
                        // The long edge is left when its step is smaller. On a flat top it is left
                        // when it steps right faster than edge A-C.
                        if (yB != yC && invXA < invXB || yB == yC && invXA > invXC) {
                            float startRow = (int)(yB + 0.5F);
                            float splitRow = (int)(yC + 0.5F);
                            float lowerRows = (int)(limit + 0.5F) - splitRow;
                            float upperRows = splitRow - startRow;
                            int rowOffset = pixelOffsets[(int)startRow];
                            while (true) {
                                upperRows -= 1.0F;
                                if (!(upperRows >= 0.0F))
                                    break;
                                drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xB, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                                scanlineEndX1 += invXA;
                                xB += invXB;
                                averageShading += vCoordinateStepping4;
                                rowOffset += Rasterizer2D.width;
                                averageUCoordinate += uCoordinateStep2;
                            }
                            while (true) {
                                lowerRows -= 1.0F;
                                if (!(lowerRows >= 0.0F))
                                    return;
                                drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xC, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                                scanlineEndX1 += invXA;
                                xC += invXC;
                                averageShading += vCoordinateStepping4;
                                rowOffset += Rasterizer2D.width;
                                averageUCoordinate += uCoordinateStep2;
                            }
                        }

                        float startRow = (int)(yB + 0.5F);
                        float splitRow = (int)(yC + 0.5F);
                        float lowerRows = (int)(limit + 0.5F) - splitRow;
                        float upperRows = splitRow - startRow;
                        int rowOffset = pixelOffsets[(int)startRow];
                        while (true) {
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F))
                                break;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xB, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            scanlineEndX1 += invXA;
                            xB += invXB;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F))
                                return;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xC, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            scanlineEndX1 += invXA;
                            xC += invXC;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                    }
                    // A is the middle row and C the bottom. scanlineEndX1 follows edge B-A and xB
                    // the long edge B-C.
                    float scanlineEndX1;
                    if (yB < 0.0F) {
                        scanlineEndX1 = xB - yB * invXA;
                        xB -= yB * invXB;
                        averageShading -= yB * vCoordinateStepping4;
                        yB = 0.0F;
                    } else {
                        scanlineEndX1 = xB;
                    }
                    // When A is above row 0, xA is moved along edge A-C to row 0 for the lower
                    // half.
                    if (limit < 0.0F) {
                        xA -= limit * invXC;
                        limit = 0.0F;
                    }
                    float startRow = (int)(yB + 0.5F);
                    float splitRow = (int)(limit + 0.5F);
                    float lowerRows = (int)(yC + 0.5F) - splitRow;
                    float upperRows = splitRow - startRow;
                    int rowOffset = pixelOffsets[(int)startRow];
                    // Only the slope test chooses the side: edge B-A is left when its step is
                    // smaller than the long edge's.
                    if (invXA < invXB) {
                        while (true) {
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F))
                                break;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xB, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            scanlineEndX1 += invXA;
                            xB += invXB;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F))
                                return;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xA, (int)xB, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            xA += invXC;
                            xB += invXB;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                    }
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F))
                            break;
                        drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xB, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                        scanlineEndX1 += invXA;
                        xB += invXB;
                        averageShading += vCoordinateStepping4;
                        rowOffset += Rasterizer2D.width;
                        averageUCoordinate += uCoordinateStep2;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F))
                            return;
                        drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xB, (int)xA, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                        xA += invXC;
                        xB += invXB;
                        averageShading += vCoordinateStepping4;
                        rowOffset += Rasterizer2D.width;
                        averageUCoordinate += uCoordinateStep2;
                    }
                }
                /** Vertex C is the topmost one. */
                float limit = textureRange;
                // C is on top here. It is rejected at or past the limit, and A and B are clamped
                // to it.
                if (yC >= limit)
                    return;
                if (yA > limit)
                    yA = limit;
                if (yB > limit)
                    yB = limit;
                float averageShading = deltaTextureV3V0 - xC * vCoordinateStepping3 + vCoordinateStepping3;
                float averageUCoordinate = lerpWithFraction(vertexXC, vertexYC, vertexZC, uCoordinateStep1, uCoordinateStep2);
                // A is the middle row. scanlineEndX1 follows edge C-A and xC the long edge C-B.
                if (yA < yB) {
                    float scanlineEndX1;
                    if (yC < 0.0F) {
                        scanlineEndX1 = xC - yC * invXC;
                        averageShading -= yC * vCoordinateStepping4;
                        xC -= yC * invXB;
                        yC = 0.0F;
                    } else {
                        scanlineEndX1 = xC;
                    }
                    // A middle vertex above row 0 moves xA along edge A-B so the lower half starts
                    // on row 0.
                    if (yA < 0.0F) {
                        xA -= yA * invXA;
                        yA = 0.0F;
                    }
                    float startRow = (int)(yC + 0.5F);
                    float splitRow = (int)(yA + 0.5F);
                    float lowerRows = (int)(yB + 0.5F) - splitRow;
                    float upperRows = splitRow - startRow;
                    int rowOffset = pixelOffsets[(int)startRow];
                    // The long edge C-B is left when it steps fewer columns per row than edge C-A.
                    if (invXB < invXC) {
                        while (true) {
                            upperRows -= 1.0F;
                            if (!(upperRows >= 0.0F))
                                break;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xC, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            xC += invXB;
                            scanlineEndX1 += invXC;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                        while (true) {
                            lowerRows -= 1.0F;
                            if (!(lowerRows >= 0.0F))
                                return;
                            drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xC, (int)xA, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                            xC += invXB;
                            xA += invXA;
                            averageShading += vCoordinateStepping4;
                            rowOffset += Rasterizer2D.width;
                            averageUCoordinate += uCoordinateStep2;
                        }
                    }
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F))
                            break;
                        drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xC, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                        xC += invXB;
                        scanlineEndX1 += invXC;
                        averageShading += vCoordinateStepping4;
                        rowOffset += Rasterizer2D.width;
                        averageUCoordinate += uCoordinateStep2;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F))
                            return;
                        drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xA, (int)xC, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                        xC += invXB;
                        xA += invXA;
                        averageShading += vCoordinateStepping4;
                        rowOffset += Rasterizer2D.width;
                        averageUCoordinate += uCoordinateStep2;
                    }
                }
                // B is the middle row and A the bottom. scanlineEndX1 follows the long edge C-A
                // and xC edge C-B, and the lower half follows edge B-A in xB.
                float scanlineEndX1;
                if (yC < 0.0F) {
                    scanlineEndX1 = xC - yC * invXC;
                    averageShading -= yC * vCoordinateStepping4;
                    xC -= yC * invXB;
                    yC = 0.0F;
                } else {
                    scanlineEndX1 = xC;
                }
                if (yB < 0.0F) {
                    xB -= yB * invXA;
                    yB = 0.0F;
                }
                float startRow = (int)(yC + 0.5F);
                float splitRow = (int)(yB + 0.5F);
                float lowerRows = (int)(yA + 0.5F) - splitRow;
                float upperRows = splitRow - startRow;
                int rowOffset = pixelOffsets[(int)startRow];
                // Edge C-B is left when its step is smaller than the long edge's.
                if (invXB < invXC) {
                    while (true) {
                        upperRows -= 1.0F;
                        if (!(upperRows >= 0.0F))
                            break;
                        drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xC, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                        xC += invXB;
                        scanlineEndX1 += invXC;
                        averageShading += vCoordinateStepping4;
                        rowOffset += Rasterizer2D.width;
                        averageUCoordinate += uCoordinateStep2;
                    }
                    while (true) {
                        lowerRows -= 1.0F;
                        if (!(lowerRows >= 0.0F))
                            return;
                        drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)xB, (int)scanlineEndX1, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                        xB += invXA;
                        scanlineEndX1 += invXC;
                        averageShading += vCoordinateStepping4;
                        rowOffset += Rasterizer2D.width;
                        averageUCoordinate += uCoordinateStep2;
                    }
                }
                while (true) {
                    upperRows -= 1.0F;
                    if (!(upperRows >= 0.0F))
                        break;
                    drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xC, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                    xC += invXB;
                    scanlineEndX1 += invXC;
                    averageShading += vCoordinateStepping4;
                    rowOffset += Rasterizer2D.width;
                    averageUCoordinate += uCoordinateStep2;
                }
                while (true) {
                    lowerRows -= 1.0F;
                    if (!(lowerRows >= 0.0F))
                        return;
                    drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xB, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                    xB += invXA;
                    scanlineEndX1 += invXC;
                    averageShading += vCoordinateStepping4;
                    rowOffset += Rasterizer2D.width;
                    averageUCoordinate += uCoordinateStep2;
                }
            }

            /** Fixed-point path: edges are stepped in 14-bit and the shading in 8-bit fractions. */
            default: {
                // The fixed-point path truncates the vertices toward zero.
                int polyAX = (int) vertexXA;
                int polyBX = (int) vertexXB;
                int polyCX = (int) vertexXC;

                int polyAY = (int) vertexYA;
                int polyBY = (int) vertexYB;
                int polyCY = (int) vertexYC;

                /** Our basic x2 y2 deltas. */
                int dxAB = polyBX - polyAX;
                int dyAB = polyBY - polyAY;
                int dxAC = polyCX - polyAX;
                int dyAC = polyCY - polyAY;
                // Colour differences from vertex A to B and from A to C.
                int shadeDeltaB = textureV - textureU;
                int shadeDeltaC = textureColour - textureU;
                // The split row for branches whose middle vertex may be clipped. It stays 0 when
                // that vertex is above row 0.
                int clampedRow = 0;

                int inverseBC;
                // Column steps per row in 14-bit fixed point, or 0 for an edge on one row.
                if (polyBY != polyCY) inverseBC = (polyCX - polyBX << 14) / (polyCY - polyBY);
                else inverseBC = 0;

                int inverseAB;
                if (polyAY != polyBY) inverseAB = (dxAB << 14) / dyAB;
                else inverseAB = 0;

                int inverseAC;
                if (polyAY != polyCY) inverseAC = (dxAC << 14) / dyAC;
                else inverseAC = 0;

                /** Render only if the triangle has an area. */
                int determinant = dxAB * dyAC - dyAB * dxAC;
                if (determinant != 0) {
                    // Colour steps in 8-bit fraction, matching the 8.8 palette index of
                    // drawAffineTexturedSpan: yCoordinateStep3 per column and yCoordinateStep4 per
                    // row. Example: B ten columns right of A, C ten rows below A, colours 0, 20
                    // and 40 give 512 and 1024.
                    int yCoordinateStep3 = (dyAC * shadeDeltaB - dyAB * shadeDeltaC << 8) / determinant;
                    int yCoordinateStep4 = (shadeDeltaC * dxAB - shadeDeltaB * dxAC << 8) / determinant;

                    // pixelOffsets gives each row's first pixel index, and textureRange is the
                    // first row that is never drawn.
                    final int[] pixelOffsets = this.state.rowOffsets;
                    final int textureRange = this.state.limit;

                    // A is on top here, with ties going to A and then B. It is rejected at or past
                    // the limit, and B and C are clamped to it.
                    if (polyAY <= polyBY && polyAY <= polyCY) {
                        if (polyAY >= textureRange) {
                            return;
                        }
                        if (polyBY > textureRange) {
                            polyBY = textureRange;
                        }
                        if (polyCY > textureRange) {
                            polyCY = textureRange;
                        }

                        // Colour at column 0 of A's row plus one column step;
                        // drawAffineTexturedSpan adds start * step.
                        int averageShading = rowStart(polyAX, yCoordinateStep3, textureU << 8, yCoordinateStep3);

                        // B is the middle row. edgeX1 follows edge A-B and edgeX2 the long edge
                        // A-C, both moved down to row 0 with the colour when A is above it.
                        if (polyBY < polyCY) {
                            int edgeX1 = polyAX << 14;
                            int edgeX2;
                            if (polyAY < 0) {
                                edgeX2 = edgeX1 - polyAY * inverseAC;
                                edgeX1 -= polyAY * inverseAB;
                                averageShading -= polyAY * yCoordinateStep4;
                                polyAY = 0;
                            } else {
                                edgeX2 = edgeX1;
                            }

                            int edgeX3 = polyBX << 14;
                            // A middle vertex above row 0 moves edgeX3 along edge B-C and sets its
                            // row to 0, leaving no upper rows.
                            if (polyBY < 0) {
                                edgeX3 -= polyBY * inverseBC;
                                polyBY = 0;
                            }

                            // The long edge A-C is left when its step is smaller. On a flat top it
                            // is left when it steps right faster than edge B-C.
                            if (polyAY != polyBY && inverseAC < inverseAB || polyAY == polyBY && inverseAC > inverseBC) {
                                int lowerRows = polyCY - polyBY;
                                int upperRows = polyBY - polyAY;
                                int rowOffset = pixelOffsets[polyAY];

                                while (--upperRows >= 0) {
                                    // Columns are 14-bit values shifted down, and the colour is
                                    // passed at column 0 with its column step.
                                    drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                                    edgeX2 += inverseAC;
                                    edgeX1 += inverseAB;
                                    averageShading += yCoordinateStep4;
                                    rowOffset += Rasterizer2D.width;
                                }

                                while (--lowerRows >= 0) {
                                    drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX3 >> 14, averageShading, yCoordinateStep3);
                                    edgeX2 += inverseAC;
                                    edgeX3 += inverseBC;
                                    averageShading += yCoordinateStep4;
                                    rowOffset += Rasterizer2D.width;
                                }

                                return;
                            }
                            int lowerRows = polyCY - polyBY;
                            int upperRows = polyBY - polyAY;
                            int rowOffset = pixelOffsets[polyAY];

                            while (--upperRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                                edgeX2 += inverseAC;
                                edgeX1 += inverseAB;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            while (--lowerRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX3 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                                edgeX2 += inverseAC;
                                edgeX3 += inverseBC;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            return;
                        }
                        // C is the middle row. edgeX3 starts at C and follows edge C-B for the
                        // lower half.
                        int edgeX1 = polyAX << 14;
                        int edgeX2;
                        if (polyAY < 0) {
                            edgeX2 = edgeX1 - polyAY * inverseAC;
                            edgeX1 -= polyAY * inverseAB;
                            averageShading -= polyAY * yCoordinateStep4;
                            polyAY = 0;
                        } else {
                            edgeX2 = edgeX1;
                        }

                        int edgeX3 = polyCX << 14;
                        if (polyCY < 0) {
                            edgeX3 -= polyCY * inverseBC;
                            polyCY = 0;
                        }

                        // Edge A-C is left when its step is smaller. On a flat top C is left when
                        // edge B-C steps right faster than edge A-B.
                        if (polyAY != polyCY && inverseAC < inverseAB || polyAY == polyCY && inverseBC > inverseAB) {
                            int lowerRows = polyBY - polyCY;
                            int upperRows = polyCY - polyAY;
                            int rowOffset = pixelOffsets[polyAY];

                            while (--upperRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                                edgeX2 += inverseAC;
                                edgeX1 += inverseAB;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            while (--lowerRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX3 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                                edgeX3 += inverseBC;
                                edgeX1 += inverseAB;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            return;
                        }
                        int lowerRows = polyBY - polyCY;
                        int upperRows = polyCY - polyAY;
                        int rowOffset = pixelOffsets[polyAY];

                        while (--upperRows >= 0) {
                            drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                            edgeX2 += inverseAC;
                            edgeX1 += inverseAB;
                            averageShading += yCoordinateStep4;
                            rowOffset += Rasterizer2D.width;
                        }

                        while (--lowerRows >= 0) {
                            drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX3 >> 14, averageShading, yCoordinateStep3);
                            edgeX3 += inverseBC;
                            edgeX1 += inverseAB;
                            averageShading += yCoordinateStep4;
                            rowOffset += Rasterizer2D.width;
                        }

                        return;
                    }
                    if (polyBY <= polyCY) {
                        // The block where B is on top clamps C and A to the limit.
                        if (polyBY >= textureRange) {
                            return;
                        }
                        if (polyCY > textureRange) {
                            polyCY = textureRange;
                        }
                        if (polyAY > textureRange) {
                            polyAY = textureRange;
                        }
                        int averageShading = rowStart(polyBX, yCoordinateStep3, textureV << 8, yCoordinateStep3);

                        if (polyCY < polyAY) {
                            // C is the middle row. edgeX1 follows edge B-C and edgeX2 the long
                            // edge B-A, and edgeX3 carries edge C-A.
                            int edgeX1 = polyBX << 14;
                            int edgeX2;
                            if (polyBY < 0) {
                                edgeX2 = edgeX1 - polyBY * inverseAB;
                                edgeX1 -= polyBY * inverseBC;
                                averageShading -= polyBY * yCoordinateStep4;
                                polyBY = 0;
                            } else {
                                edgeX2 = edgeX1;
                            }

                            int edgeX3 = polyCX << 14;
                            if (polyCY < 0) {
                                edgeX3 -= polyCY * inverseAC;
                                polyCY = 0;
                            }

                            // The long edge B-A is left when its step is smaller. On a flat top it
                            // is left when it steps right faster than edge A-C.
                            if (polyBY != polyCY && inverseAB < inverseBC || polyBY == polyCY && inverseAB > inverseAC) {
                                int lowerRows = polyAY - polyCY;
                                int upperRows = polyCY - polyBY;
                                int rowOffset = pixelOffsets[polyBY];

                                while (--upperRows >= 0) {
                                    drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                                    edgeX2 += inverseAB;
                                    edgeX1 += inverseBC;
                                    averageShading += yCoordinateStep4;
                                    rowOffset += Rasterizer2D.width;
                                }

                                while (--lowerRows >= 0) {
                                    drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX3 >> 14, averageShading, yCoordinateStep3);
                                    edgeX2 += inverseAB;
                                    edgeX3 += inverseAC;
                                    averageShading += yCoordinateStep4;
                                    rowOffset += Rasterizer2D.width;
                                }

                                return;
                            }
                            int lowerRows = polyAY - polyCY;
                            int upperRows = polyCY - polyBY;
                            int rowOffset = pixelOffsets[polyBY];

                            while (--upperRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                                edgeX2 += inverseAB;
                                edgeX1 += inverseBC;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            while (--lowerRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX3 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                                edgeX2 += inverseAB;
                                edgeX3 += inverseAC;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            return;
                        }
                        // A is the middle row and C the bottom. edgeX1 follows the long edge B-C
                        // and edgeX2 edge B-A.
                        int edgeX1 = polyBX << 14;
                        int edgeX2;
                        if (polyBY < 0) {
                            edgeX2 = edgeX1 - polyBY * inverseAB;
                            edgeX1 -= polyBY * inverseBC;
                            averageShading -= polyBY * yCoordinateStep4;
                            polyBY = 0;
                        } else {
                            edgeX2 = edgeX1;
                        }

                        // edgeX3 starts the lower half at A on edge A-C. clampedRow becomes A's
                        // row, or stays 0 when A is above row 0 and edgeX3 has been moved down.
                        int edgeX3 = polyAX << 14;
                        if (polyAY < 0) {
                            edgeX3 -= polyAY * inverseAC;
                        } else {
                            clampedRow = polyAY;
                        }

                        // Only the slope test chooses the side here: edge B-A is left when its
                        // step is smaller.
                        if (inverseAB < inverseBC) {
                            int lowerRows = polyCY - clampedRow;
                            int upperRows = clampedRow - polyBY;
                            int rowOffset = pixelOffsets[polyBY];

                            while (--upperRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                                edgeX2 += inverseAB;
                                edgeX1 += inverseBC;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            while (--lowerRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX3 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                                edgeX3 += inverseAC;
                                edgeX1 += inverseBC;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            return;
                        }
                        int lowerRows = polyCY - clampedRow;
                        int upperRows = clampedRow - polyBY;
                        int rowOffset = pixelOffsets[polyBY];

                        while (--upperRows >= 0) {
                            drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                            edgeX2 += inverseAB;
                            edgeX1 += inverseBC;
                            averageShading += yCoordinateStep4;
                            rowOffset += Rasterizer2D.width;
                        }

                        while (--lowerRows >= 0) {
                            drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX3 >> 14, averageShading, yCoordinateStep3);
                            edgeX3 += inverseAC;
                            edgeX1 += inverseBC;
                            averageShading += yCoordinateStep4;
                            rowOffset += Rasterizer2D.width;
                        }

                        return;
                    }
                    // C is on top and the last case. It is rejected at or past the limit, and A
                    // and B are clamped to it.
                    if (polyCY >= textureRange) {
                        return;
                    }
                    if (polyAY > textureRange) {
                        polyAY = textureRange;
                    }
                    if (polyBY > textureRange) {
                        polyBY = textureRange;
                    }
                    int averageShading = rowStart(polyCX, yCoordinateStep3, textureColour << 8, yCoordinateStep3);

                    if (polyAY < polyBY) {
                        // A is the middle row. edgeX1 follows edge C-A and edgeX2 the long edge
                        // C-B, and edgeX3 carries edge A-B with clampedRow set as above.
                        int edgeX1 = polyCX << 14;
                        int edgeX2;
                        if (polyCY < 0) {
                            edgeX2 = edgeX1 - polyCY * inverseBC;
                            edgeX1 -= polyCY * inverseAC;
                            averageShading -= polyCY * yCoordinateStep4;
                            polyCY = 0;
                        } else {
                            edgeX2 = edgeX1;
                        }

                        int edgeX3 = polyAX << 14;
                        if (polyAY < 0) {
                            edgeX3 -= polyAY * inverseAB;
                        } else {
                            clampedRow = polyAY;
                        }

                        // The long edge C-B is left when it steps fewer columns per row than edge
                        // C-A.
                        if (inverseBC < inverseAC) {
                            int lowerRows = polyBY - clampedRow;
                            int upperRows = clampedRow - polyCY;
                            int rowOffset = pixelOffsets[polyCY];

                            while (--upperRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                                edgeX2 += inverseBC;
                                edgeX1 += inverseAC;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            while (--lowerRows >= 0) {
                                drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX3 >> 14, averageShading, yCoordinateStep3);
                                edgeX2 += inverseBC;
                                edgeX3 += inverseAB;
                                averageShading += yCoordinateStep4;
                                rowOffset += Rasterizer2D.width;
                            }

                            return;
                        }
                        int lowerRows = polyBY - clampedRow;
                        int upperRows = clampedRow - polyCY;
                        int rowOffset = pixelOffsets[polyCY];

                        while (--upperRows >= 0) {
                            drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                            edgeX2 += inverseBC;
                            edgeX1 += inverseAC;
                            averageShading += yCoordinateStep4;
                            rowOffset += Rasterizer2D.width;
                        }

                        while (--lowerRows >= 0) {
                            drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX3 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                            edgeX2 += inverseBC;
                            edgeX3 += inverseAB;
                            averageShading += yCoordinateStep4;
                            rowOffset += Rasterizer2D.width;
                        }

                        return;
                    }
                    // B is the middle row and A the bottom. edgeX1 follows the long edge C-A and
                    // edgeX2 edge C-B, and edgeX3 carries edge B-A.
                    int edgeX1 = polyCX << 14;
                    int edgeX2;
                    if (polyCY < 0) {
                        edgeX2 = edgeX1 - polyCY * inverseBC;
                        edgeX1 -= polyCY * inverseAC;
                        averageShading -= polyCY * yCoordinateStep4;
                        polyCY = 0;
                    } else {
                        edgeX2 = edgeX1;
                    }

                    int edgeX3 = polyBX << 14;
                    if (polyBY < 0) {
                        edgeX3 -= polyBY * inverseAB;
                    } else {
                        clampedRow = polyBY;
                    }

                    // Edge C-B is left when its step is smaller than the long edge's.
                    if (inverseBC < inverseAC) {
                        int lowerRows = polyAY - clampedRow;
                        int upperRows = clampedRow - polyCY;
                        int rowOffset = pixelOffsets[polyCY];

                        while (--upperRows >= 0) {
                            drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX2 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                            edgeX2 += inverseBC;
                            edgeX1 += inverseAC;
                            averageShading += yCoordinateStep4;
                            rowOffset += Rasterizer2D.width;
                        }

                        while (--lowerRows >= 0) {
                            drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX3 >> 14, edgeX1 >> 14, averageShading, yCoordinateStep3);
                            edgeX3 += inverseAB;
                            edgeX1 += inverseAC;
                            averageShading += yCoordinateStep4;
                            rowOffset += Rasterizer2D.width;
                        }

                        return;
                    }
                    int lowerRows = polyAY - clampedRow;
                    int upperRows = clampedRow - polyCY;
                    int rowOffset = pixelOffsets[polyCY];

                    while (--upperRows >= 0) {
                        drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX2 >> 14, averageShading, yCoordinateStep3);
                        edgeX2 += inverseBC;
                        edgeX1 += inverseAC;
                        averageShading += yCoordinateStep4;
                        rowOffset += Rasterizer2D.width;
                    }

                    while (--lowerRows >= 0) {
                        drawAffineTexturedSpan(Rasterizer2D.pixels, rowOffset, edgeX1 >> 14, edgeX3 >> 14, averageShading, yCoordinateStep3);
                        edgeX3 += inverseAB;
                        edgeX1 += inverseAC;
                        averageShading += yCoordinateStep4;
                        rowOffset += Rasterizer2D.width;
                    }
                }
            }
        }
    }


   /**
    * Blends one texel into a pixel only when the texel is nonzero, the stored depth is below entry
    * and the position mask is set. The result is pixel * damage / 256 plus texel * health / 256.
    * Depth is never written here.
    */
   public void blendPixelIfVisible(int[] pixels, float[] depths, int[] texture, int textureStart, int damage, int health, int center, float entry) {
      // Texel index as in drawScanline: the top seven bits of center give the column and bits 7-13
      // the row times 128.
      int textureColour = texture[(center >>> 25) + (center & 16256)];
      if (textureColour != 0) {
         int pixel = pixels[textureStart];
         // A state.position of 1 gives an all-ones mask and 0 gives an empty one, which stops the
         // write.
         int goodMatch = state.position * -1;
         int mask = signOfDifference(depths[textureStart], entry) & goodMatch;
         // The mask keeps either the old pixel or the blend, so only one term of the sum is
         // nonzero.
         pixels[textureStart] = (~mask & pixel) + (mask & (((pixel & 0xFF00) * damage & 0xFF0000 | (0xFF00FF & pixel) * damage & ~0xFF00FF) >> 8)
               + (((textureColour & 0xFF00) * health & 0xFF0000 | (textureColour & 0xFF00FF) * health & ~0xFF00FF) >> 8));
      }
   }

   /**
    * A nonzero texel is scaled by health / 256 per channel and handed to writePixel with the depth
    * test result. In drawSpan2, health is the span's current shade.
    */
   public void drawPixel(int[] pixels, float[] depths, int[] texture, int textureStart, int health, int center, float entry) {
      int textureColour = texture[(center >>> 25) + (center & 16256)];
      if (textureColour != 0) {
         writePixel(entry, textureStart, ((0xFF00 & textureColour) * health & 0xFF0000) + ((textureColour & 0xFF00FF) * health & ~0xFF00FF) >> 8, signOfDifference(depths[textureStart], entry), depths, pixels);
      }
   }

   /**
    * Same as blendPixelIfVisible without the zero-texel test, so zero texels still darken the
    * pixel by damage.
    */
   public void blendPixel(int[] pixels, float[] depths, int[] texture, int textureStart, int damage, int health, int center, float entry) {
      int textureColour = texture[(center >>> 25) + (center & 16256)];
      int pixel = pixels[textureStart];
      int goodMatch = state.position * -1;
      int mask = signOfDifference(depths[textureStart], entry) & goodMatch;
      pixels[textureStart] = (~mask & pixel) + (mask & (((pixel & 0xFF00) * damage & 0xFF0000 | (0xFF00FF & pixel) * damage & ~0xFF00FF) >> 8)
            + (((textureColour & 0xFF00) * health & 0xFF0000 | (textureColour & 0xFF00FF) * health & ~0xFF00FF) >> 8));
   }

   /**
    * visible is 0 or -1 from signOfDifference. The colour is stored when visible and
    * state.position is 1, and the depth when visible and state.depthWrite is 1, so depthWrite 0
    * draws colour without changing the depth buffer.
    */
   public void writePixel(float depth, int index, int colour, int visible, float[] depths, int[] pixels) {
      // The masks decide whether the colour and the depth are written.
      int colourMask = state.position * -1 & visible;
      int depthMask = visible & state.depthWrite * -1;
      // Each array slot is rewritten with either its new or its old value, so no branch is needed.
      pixels[index] = colour & colourMask | ~colourMask & pixels[index];
      // The depth is selected through its raw float bits with the same masking.
      depths[index] = Float.intBitsToFloat(Float.floatToRawIntBits(depth) & depthMask | ~depthMask & Float.floatToRawIntBits(depths[index]));
   }

   /**
    * blend is the new colour already weighted by 256 - damage, and the old pixel is weighted by
    * damage / 256 when the depth test passes. With damage 0 the old pixel drops out and blend is
    * written as it is, which drawPixels uses to copy a neighbour.
    */
   public void blendConstant(float depth, int index, int blend, int damage, float[] depths, int[] pixels) {
      int pixel = pixels[index];
      int goodMatch = state.position * -1;
      int mask = signOfDifference(depths[index], depth) & goodMatch;
      pixels[index] = (~mask & pixel) + (mask & (0xFF00 & (pixel & 0xFF00) * damage >> 8) + ((pixel & 0xFF00FF) * damage >> 8 & 16711935) + blend);
   }

   /**
    * Float span for the mode-0 shaded triangle. Colours come from palette[(int)colourPos & 65535],
    * depth is tested for each pixel against the inherited depthBuffer, and the colour index
    * advances by colourStep per pixel, or per four pixels when state.flush is set.
    */
   public void drawTexturedSpan(int[] pixels, int offset, int startX, int endX, float colourPos, float colourStep, float depth, float depthStep) {
      int clippedEnd;
      // The right end is clamped to maxLazy and the left to 0 only when clipEdges is set.
      if (this.state.clipEdges) {
         clippedEnd = this.state.maxLazy;
         if (endX <= clippedEnd) {
            clippedEnd = endX;
         }

         if (startX < 0) {
            startX = 0;
         }
      } else {
         clippedEnd = endX;
      }

      if (startX < clippedEnd) {
         // index starts one before the first pixel because every write pre-increments or adds from
         // it.
         int index = offset + startX - 1;
         // Both ramps move to startX after clipping, so a left clip does not shift colour or
         // depth.
         colourPos += startX * colourStep;
         depth += startX * depthStep;
         boolean flush = this.state.flush;
         if (flush) {
            int length = clippedEnd - startX;
            int blocks = length >> 2;
            // In flush mode one colour covers four pixels, and colourPos moves four steps per
            // group.
            float blockStep = colourStep * 4.0F;
            int position = this.state.faceAlpha;
            if (position == 0) {
               if (blocks > 0) {
                  do {
                     // The & 65535 keeps the index within 16 bits, so a negative colourPos wraps
                     // to the top of that range.
                     int colour = this.palette[((int) colourPos) & 65535];
                     colourPos += blockStep;
                     // Each pixel in a group still gets its own depth, so the depth test stays per
                     // pixel.
                     plotPixel(pixels, depthBuffer, index + 1, colour, depth);
                     depth += depthStep;
                     plotPixel(pixels, depthBuffer, index + 2, colour, depth);
                     depth += depthStep;
                     plotPixel(pixels, depthBuffer, index + 3, colour, depth);
                     depth += depthStep;
                     index += 4;
                     plotPixel(pixels, depthBuffer, index, colour, depth);
                     depth += depthStep;
                  } while (--blocks > 0);
               }

               int remaining = length & 0x3;
               if (remaining > 0) {
                  // The leftover pixels share one colour taken at the position after the last
                  // group.
                  int colour = this.palette[((int) colourPos) & 65535];

                  do {
                     plotPixel(pixels, depthBuffer, ++index, colour, depth);
                     depth += depthStep;
                  } while (--remaining > 0);
               }

               return;
            }

            int inverse = 256 - position;
            if (blocks > 0) {
               do {
                  int colour = this.palette[((int) colourPos) & 65535];
                  colourPos += blockStep;
                  // The colour's share, weighted by 256 - faceAlpha, is computed once per group
                  // for blendConstant.
                  int blend = ((colour & 0xFF00) * inverse >> 8 & 0xFF00) + ((colour & 0xFF00FF) * inverse >> 8 & 0xFF00FF);
                  this.blendConstant(depth, index + 1, blend, position, depthBuffer, pixels);
                  depth += depthStep;
                  this.blendConstant(depth, index + 2, blend, position, depthBuffer, pixels);
                  depth += depthStep;
                  this.blendConstant(depth, index + 3, blend, position, depthBuffer, pixels);
                  depth += depthStep;
                  index += 4;
                  this.blendConstant(depth, index, blend, position, depthBuffer, pixels);
                  depth += depthStep;
               } while (--blocks > 0);
            }

            int remaining = length & 0x3;
            if (remaining > 0) {
               int colour = this.palette[((int) colourPos) & 65535];
               int blend = ((colour & 0xFF00) * inverse >> 8 & 0xFF00) + ((colour & 0xFF00FF) * inverse >> 8 & 0xFF00FF);

               do {
                  this.blendConstant(depth, ++index, blend, position, depthBuffer, pixels);
                  depth += depthStep;
               } while (--remaining > 0);
            }

            return;
         }

         // Without flush, colour and depth both advance per pixel.
         int length = clippedEnd - startX;
         int position = this.state.faceAlpha;
         if (position == 0) {
            do {
               index++;
               // A plain depth-tested write of this pixel's palette colour.
               writePixel(depth, index, this.palette[((int) colourPos) & 65535], signOfDifference(depthBuffer[index], depth), depthBuffer, pixels);
               depth += depthStep;
               colourPos += colourStep;
            } while (--length > 0);

            return;
         }

         int inverse = 256 - position;

         do {
            index++;
            int colour = this.palette[((int) colourPos) & 65535];
            int pixel = pixels[index];
            // The same masked blend as blendConstant, written inline.
            int goodMatch = this.state.position * -1;
            int mask = signOfDifference(depthBuffer[index], depth) & goodMatch;
            pixels[index] = (pixel & ~mask) + (mask & ((pixel & 0xFF00) * position >> 8 & 0xFF00)
                  + ((pixel & 0xFF00FF) * position >> 8 & 0xFF00FF)
                  + (((colour & 0xFF00) * inverse >> 8 & 0xFF00) + ((colour & 0xFF00FF) * inverse >> 8 & 0xFF00FF)));
            depth += depthStep;
            colourPos += colourStep;
         } while (--length > 0);

      }
   }

	// Draws one perspective-textured span. The u, v and w steps advance the texture coordinates
	// over a block of 8 pixels; inside a block the coordinates are interpolated linearly.
	public void drawSpan2(int[] pixels, int[] texels, int rowOffset, int startX, int endX, int shadeStart, int shadeStep,
			float depthStart, float depthStep, int uStart, int vStart, int wStart, int uStep, int vStep, int wStep) {
		StreamState state = this.state;
		// Columns are clamped only when clipEdges is set; the test below skips an empty range.
		if (state.clipEdges) {
			int clipLimit = state.maxLazy;
			endX = endX <= clipLimit ? endX : clipLimit;
			if (startX < 0) {
				startX = 0;
			}
		}
		if (startX < endX) {
			int index = rowOffset + startX;
			// shadeAccum is the shade at the first pixel, and its value >> 8 is the per-channel
			// multiplier out of 256. depth is the first pixel's depth.
			int shadeAccum = startX * shadeStep + shadeStart;
			float depth = startX * depthStep + depthStart;
			int length = endX - startX;
			// The planes are anchored at column matchLength, and one column is a block step >> 3.
			int offsetX = startX - state.matchLength;
			int u0 = (uStep >> 3) * offsetX + uStart;
			int v0 = (vStep >> 3) * offsetX + vStart;
			int w0 = (wStep >> 3) * offsetX + wStart;
			// The third plane, shifted down by 14, divides the other two. Zero gives coordinates
			// of 0 instead of a division. u is clamped to 0..16256 and v is left as it is.
			int startDivisor = w0 >> 14;
			int texU;
			int texV;
			if (startDivisor != 0) {
				texU = u0 / startDivisor;
				texV = v0 / startDivisor;
				if (texU >= 0) {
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
			// The coordinates eight columns on mark the end of the first block.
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
			// One eighth of the block's change in each coordinate, packed like texCoord so eight
			// adds reach the block's end.
			int texStep = (endU - texU >> 3 << 18) + (endV - texV >> 3);
			// blocks counts the whole 8-pixel blocks, and the leftover pixels use the last step.
			int blocks = length >> 3;
			int blockShadeStep = shadeStep << 3;
			int shade = shadeAccum >> 8;
			// The four paths differ only in the per-pixel call: blendPixel or drawLitPixel when
			// alphaBlend is set, otherwise blendPixelIfVisible or drawPixel. A nonzero
			// state.faceAlpha selects the blending call.
			if (alphaBlend) {
				int alpha = state.faceAlpha;
				if (alpha != 0) {
					// The texel weight for the blended calls is fixed from the first pixel's
					// shade; the shade is not advanced in these loops.
					int fadedShade = (256 - alpha) * shade >> 8;
					while (true) {
						// nextBlocks is taken before the test, so the loop runs exactly blocks
						// times.
						int nextBlocks = blocks - 1;
						if (blocks <= 0) {
							break;
						}
						// Each of the eight pixels gets its own coordinate and depth, and the
						// depth test happens inside the call.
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
						// The next block restarts exactly at the previous end coordinates, so
						// truncation in the >> 3 steps does not carry over.
						texCoord = (endU << 18) + endV;
						texStep = (nextU - endU >> 3 << 18) + (nextV - endV >> 3);
						endV = nextV;
						endU = nextU;
						blocks = nextBlocks;
					}
					// The leftover pixels continue with the last step and depth.
					int remaining = length & 7;
					while (true) {
						int nextRemaining = remaining - 1;
						if (remaining <= 0) {
							return;
						}
						blendPixel(pixels, Rasterizer2D.depthBuffer, texels, index, alpha, fadedShade, texCoord, depth);
						index++;
						texCoord += texStep;
						depth += depthStep;
						remaining = nextRemaining;
					}
				}
				// With faceAlpha 0 each pixel is written shaded and depth-tested, and the shade is
				// refreshed once per block.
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
					// The shade advances by eight column steps per block.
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
			// Without alphaBlend the same loops run with calls that skip zero texels.
			int alpha = state.faceAlpha;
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
			// The plain non-blended path also refreshes the shade per block.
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

	/**
	 * Writes color when the stored depth is below depth; the depth is stored as well when
	 * state.depthWrite is 1.
	 */
	public void plotPixel(int[] pixels, float[] depths, int index, int color, float depth) {
		writePixel(depth, index, color, signOfDifference(depths[index], depth), depths, pixels);
	}

	// Fills a span with one colour. A position of 254 shifts the pixels to the right of the span
	// one place left instead of drawing the colour.
	public void drawPixels(int[] pixels, int rowOffset, int color, int startX, int endX, float depthStart, float depthStep) {
		StreamState state = this.state;
		int end;
		// Clamping happens only when clipEdges is set.
		if (state.clipEdges) {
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
			int blocks = length >> 2;
			// Depth starts at startX's value, and index is one before the first pixel because the
			// writes pre-increment.
			float depth = startX * depthStep + depthStart;
			int index = startX - 1 + rowOffset;
			int alpha = state.faceAlpha;
			// faceAlpha 0 writes color to every pixel with a depth test, four at a time and then
			// the remainder.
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
				// The colour's share, weighted by 256 - alpha, is computed once since every pixel
				// blends with it.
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
			// In the remaining case, faceAlpha 254, this branch runs only when startX is not 0 and
			// end is at most maxLazy - 1; otherwise nothing is drawn. It writes columns startX - 1
			// through end - 2.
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
							// Passing the right neighbour with damage 0 makes blendConstant store
							// that neighbour's colour where the depth test passes.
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
	 * Same as drawPixel without the zero-texel test, so a texel of 0 is written as 0 when the
	 * depth test passes.
	 */
	public void drawLitPixel(int[] pixels, float[] depths, int[] texels, int index, int shade, int texCoord, float depth) {
		int texel = texels[(texCoord >>> 25) + (texCoord & 0x3f80)];
		writePixel(depth, index, ((0xff00 & texel) * shade & 0xff0000) + ((texel & 0xff00ff) * shade & ~0xff00ff) >> 8,
				signOfDifference(depths[index], depth), depths, pixels);
	}
}
