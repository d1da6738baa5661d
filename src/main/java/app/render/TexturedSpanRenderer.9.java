package app.render;

/**
 * Fills one triangle into Rasterizer2D.pixels one row at a time. Rows run from the top vertex's
 * row up to, but not including, the bottom vertex's row. Rows above 0 are skipped by advancing the
 * edges, and rows at or past the clip height from state are cut off by clamping.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {

    /** Selects the rasterisation path: 0 for the floating-point one, anything else for the 14-bit fixed-point one. */
    public final int mode;

    /** Supplies the scanline offsets and the clip height of the target. */
    public final TextureSource state;

    /**
     * Fills a triangle row by row. The y coordinates come first, then the x coordinates, then the values
     * interpolated across the plane by the floating-point path, then the per-vertex values interpolated by both paths.
     */
    public final void drawTexturedTriangle(float vertexYA, float vertexYB, float vertexYC, float vertexXA, float vertexXB, float vertexXC, float vertexZA, float vertexZB, float vertexZC, int textureU, int textureV, int textureColour) {
        // Case 0 never falls through into the default path. Every route through it ends in a
        // lower-half loop, and those loops only leave by return.
        switch(this.mode) {
            case 0: {
                // Adding 0.5 and casting rounds non-negative values to nearest, but the cast
                // truncates toward zero. So 3.4 becomes 3, 3.6 becomes 4, and -1.7 becomes -1.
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

                // This is twice the signed area of the rounded triangle. When it is zero nothing
                // is drawn, which also keeps the divisions in the gradient lines below off zero.
                float determinant = deltaXB * deltaYC - deltaYB * deltaXC;
                if (determinant == 0.0F)
                    return;

                float deltaTextureV1V0 = textureU;
                float deltaTextureV2V0 = textureV;
                float deltaTextureV3V0 = textureColour;

                float vCoordinateStepping1 = deltaTextureV2V0 - deltaTextureV1V0;
                float vCoordinateStepping2 = deltaTextureV3V0 - deltaTextureV1V0;
                // These are the per-column and per-row gradients of the three vertex values over
                // the rounded triangle. With A = (0,0), B = (4,0), C = (0,2) and values 0, 8, 4,
                // the determinant is 8 and both steps come out at 2. That checks out: B gets 0 + 4
                // × 2 = 8 and C gets 0 + 2 × 2 = 4.
                float vCoordinateStepping3 = (deltaYC * vCoordinateStepping1 - deltaYB * vCoordinateStepping2) / determinant;
                float vCoordinateStepping4 = (vCoordinateStepping2 * deltaXB - vCoordinateStepping1 * deltaXC) / determinant;
                // The z plane is built from the unrounded coordinates and has its own zero-area
                // check. A triangle can pass the rounded check and still stop here, or the other
                // way round.
                float deltaXC1 = vertexXB - vertexXA;
                float deltaYC1 = vertexYB - vertexYA;
                float deltaXC2 = vertexXC - vertexXA;
                float deltaYC2 = vertexYC - vertexYA;
                float determinant2 = deltaXC1 * deltaYC2 - deltaYC1 * deltaXC2;
                if (determinant2 == 0.0F)
                    return;
                float deltaU2 = vertexZB - vertexZA;
                float deltaU3 = vertexZC - vertexZA;
                float uCoordinateStep1 = (deltaYC2 * deltaU2 - deltaYC1 * deltaU3) / determinant2;
                float uCoordinateStep2 = (deltaU3 * deltaXC1 - deltaU2 * deltaXC2) / determinant2;

                // These are inverse slopes, x change per row: invXB for edge B–C, invXA for A–B
                // and invXC for A–C. A horizontal edge keeps 0 to avoid dividing by zero, and it
                // spans no rows anyway.
                float invXB = 0.0F;
                if (yB != yC)
                    invXB = (xC - xB) / (yC - yB);
                float invXA = 0.0F;
                if (yA != yB)
                    invXA = deltaXB / deltaYB;
                float invXC = 0.0F;
                if (yA != yC)
                    invXC = deltaXC / deltaYC;

                // pixelOffsets is read only for the first row of a triangle. After that the offset
                // advances by Rasterizer2D.width, so consecutive entries must differ by that
                // width. The start row is always clamped into 0 up to the clip height before the
                // lookup.
                final int[] pixelOffsets = this.state.hashTable;
                final int textureRange = this.state.niceMatch;

                /** Vertex A is the topmost one. */
                if (yA <= yB && yA <= yC) {
                    // A triangle whose top is at or below the clip height draws nothing. The lower
                    // vertices are clamped so the row counts stop at that height.
                    float limit = textureRange;
                    if (yA >= limit)
                        return;
                    if (yB > limit)
                        yB = limit;
                    if (yC > limit)
                        yC = limit;

                    // This is the plane value at column 0 of the top row plus one column step.
                    // With a value of 100, xA = 10 and a step of 2, that is 100 − 20 + 2 = 82.
                    float averageShading = deltaTextureV1V0 - xA * vCoordinateStepping3 + vCoordinateStepping3;
                    float averageUCoordinate = planeStart(vertexXA, vertexYA, vertexZA, uCoordinateStep1, uCoordinateStep2);
                    // B is the middle vertex here. This block always returns, so the code after it
                    // handles C as the middle vertex (yC at or above yB).
                    if (yB < yC) {
                        float scanlineEndX1;
                        // When the top vertex is above row 0, both edges and the shading move
                        // forward by -yA rows so drawing starts at row 0. For yA = -3 and invXC =
                        // 0.5, scanlineEndX1 starts 1.5 to the right of xA.
                        if (yA < 0.0F) {
                            scanlineEndX1 = xA - yA * invXC;
                            xA -= yA * invXA;
                            averageShading -= yA * vCoordinateStepping4;
                            yA = 0.0F;
                        } else {
                            scanlineEndX1 = xA;
                        }
                        // When the middle vertex is also above row 0, its lower edge B–C is
                        // advanced to row 0 as well. Setting yB to 0 then leaves the upper half
                        // with no rows.
                        if (yB < 0.0F) {
                            xB -= yB * invXB;
                            yB = 0.0F;
                        }

                        // This picks which edge is passed as the span start. Here it is the A–C
                        // edge, and the code that follows passes it as the end. When yA equals yB
                        // the upper half is empty, so only the slopes of A–C and B–C decide.
                        if (yA != yB && invXC < invXA || yA == yB && invXC > invXB) {
                            float startRow = (int)(yA + 0.5F);
                            float splitRow = (int)(yB + 0.5F);
                            // Take yA = 2, yB = 5, yC = 9. That gives 3 upper rows (2 to 4) and 4
                            // lower rows (5 to 8), and row 9 itself is not drawn.
                            float lowerRows = (int)(yC + 0.5F) - splitRow;
                            float upperRows = splitRow - startRow;
                            int rowOffset = pixelOffsets[(int)startRow];
                            while (true) {
                                // The count is decremented before it is tested, so the body runs
                                // exactly upperRows times and a count of zero or less runs none.
                                // Leaving by break carries rowOffset and the A–C edge on into the
                                // lower half.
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
                                // The lower half swaps the A–B edge for B–C, while the A–C edge
                                // keeps stepping from where the upper half left it.
                                drawTexturedSpan(Rasterizer2D.pixels, rowOffset, (int)scanlineEndX1, (int)xB, averageShading, vCoordinateStepping3, averageUCoordinate, uCoordinateStep1);
                                scanlineEndX1 += invXC;
                                xB += invXB;
                                averageShading += vCoordinateStepping4;
                                rowOffset += Rasterizer2D.width;
                                averageUCoordinate += uCoordinateStep2;
                            }
                        }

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
                    // C is the middle vertex here. The upper half spans A–C and A–B, and the lower
                    // half spans C–B and A–B.
                    float scanlineEndX1;
                    if (yA < 0.0F) {
                        scanlineEndX1 = xA - yA * invXC;
                        xA -= yA * invXA;
                        averageShading -= yA * vCoordinateStepping4;
                        yA = 0.0F;
                    } else {
                        scanlineEndX1 = xA;
                    }
                    // xC is advanced along C–B, the edge it follows in the lower half.
                    if (yC < 0.0F) {
                        xC -= yC * invXB;
                        yC = 0.0F;
                    }

                    // Same choice as for B in the middle, except that here A–B is the long edge.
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
                    // This is reached only when A is not topmost. Ties go to A first, then to B
                    // here, so the last branch runs only when C is strictly above both.
                    float limit = textureRange;
                    if (yB >= limit)
                        return;
                    if (yC > limit)
                        yC = limit;
                    // limit now holds A's y clamped to the clip height, and the rest of this
                    // branch uses it in place of yA. yA itself is left unchanged.
                    if (!(yA > limit))
                        limit = yA;

                    float averageShading = deltaTextureV2V0 - xB * vCoordinateStepping3 + vCoordinateStepping3;
                    float averageUCoordinate = planeStart(vertexXB, vertexYB, vertexZB, uCoordinateStep1, uCoordinateStep2);
                    // C is the middle vertex and A the bottom one.
                    if (yC < limit) {
                        float scanlineEndX1;
                        if (yB < 0.0F) {
                            // When B is above row 0, scanlineEndX1 moves along B–A and xB along
                            // B–C.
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
                        if (yB != yC && invXA < invXB || yB == yC && invXA > invXC) {
                            float startRow = (int)(yB + 0.5F);
                            float splitRow = (int)(yC + 0.5F);
                            // The lower half ends at A's clamped row.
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
                    // A is the middle vertex and C the bottom one.
                    float scanlineEndX1;
                    if (yB < 0.0F) {
                        scanlineEndX1 = xB - yB * invXA;
                        xB -= yB * invXB;
                        averageShading -= yB * vCoordinateStepping4;
                        yB = 0.0F;
                    } else {
                        scanlineEndX1 = xB;
                    }
                    // When A is above row 0, its x moves along A–C, the edge it starts in the
                    // lower half.
                    if (limit < 0.0F) {
                        xA -= limit * invXC;
                        limit = 0.0F;
                    }
                    float startRow = (int)(yB + 0.5F);
                    float splitRow = (int)(limit + 0.5F);
                    float lowerRows = (int)(yC + 0.5F) - splitRow;
                    float upperRows = splitRow - startRow;
                    int rowOffset = pixelOffsets[(int)startRow];
                    // B–A is passed as the span start when its slope is the smaller one.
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
                // C is strictly above both other vertices here.
                if (yC >= limit)
                    return;
                if (yA > limit)
                    yA = limit;
                if (yB > limit)
                    yB = limit;
                float averageShading = deltaTextureV3V0 - xC * vCoordinateStepping3 + vCoordinateStepping3;
                float averageUCoordinate = planeStart(vertexXC, vertexYC, vertexZC, uCoordinateStep1, uCoordinateStep2);
                // A is the middle vertex and B the bottom one.
                if (yA < yB) {
                    float scanlineEndX1;
                    // scanlineEndX1 follows C–A and xC follows C–B.
                    if (yC < 0.0F) {
                        scanlineEndX1 = xC - yC * invXC;
                        averageShading -= yC * vCoordinateStepping4;
                        xC -= yC * invXB;
                        yC = 0.0F;
                    } else {
                        scanlineEndX1 = xC;
                    }
                    // A's x is advanced along A–B, its lower-half edge.
                    if (yA < 0.0F) {
                        xA -= yA * invXA;
                        yA = 0.0F;
                    }
                    float startRow = (int)(yC + 0.5F);
                    float splitRow = (int)(yA + 0.5F);
                    float lowerRows = (int)(yB + 0.5F) - splitRow;
                    float upperRows = splitRow - startRow;
                    int rowOffset = pixelOffsets[(int)startRow];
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
                // B is the middle vertex and A the bottom one.
                float scanlineEndX1;
                if (yC < 0.0F) {
                    scanlineEndX1 = xC - yC * invXC;
                    averageShading -= yC * vCoordinateStepping4;
                    xC -= yC * invXB;
                    yC = 0.0F;
                } else {
                    scanlineEndX1 = xC;
                }
                // B's x is advanced along B–A, its lower-half edge.
                if (yB < 0.0F) {
                    xB -= yB * invXA;
                    yB = 0.0F;
                }
                float startRow = (int)(yC + 0.5F);
                float splitRow = (int)(yB + 0.5F);
                float lowerRows = (int)(yA + 0.5F) - splitRow;
                float upperRows = splitRow - startRow;
                int rowOffset = pixelOffsets[(int)startRow];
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
                // Unlike the floating-point path, coordinates are truncated toward zero here
                // rather than rounded, so 3.9 becomes 3.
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
                int shadeDeltaB = textureV - textureU;
                int shadeDeltaC = textureColour - textureU;
                // This stays 0 unless a branch with A or B as the middle vertex sets it to that
                // vertex's row. It is read only in those branches, as the split between the two
                // halves.
                int clampedRow = 0;

                int inverseBC;
                // The shift binds looser than the subtraction, so this is (polyCX - polyBX) << 14,
                // an inverse slope with 14 fractional bits. For dx = 3 and dy = 2 it is 49152 / 2
                // = 24576, which is 1.5 × 16384. Integer division truncates toward zero, and the
                // shift overflows int once |dx| reaches 131072.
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
                // With zero area nothing is drawn and the method ends. This also keeps the two
                // divisions below off zero.
                if (determinant != 0) {
                    // The shift applies to the whole difference, so these gradients carry 8
                    // fractional bits. Take A = (0,0), B = (4,0), C = (0,2) with values 0, 8, 4.
                    // Then determinant = 8 and the x step is (2 × 8 − 0) << 8 / 8 = 512, which is
                    // 2.0 × 256.
                    int yCoordinateStep3 = (dyAC * shadeDeltaB - dyAB * shadeDeltaC << 8) / determinant;
                    int yCoordinateStep4 = (shadeDeltaC * dxAB - shadeDeltaB * dxAC << 8) / determinant;

                    final int[] pixelOffsets = this.state.hashTable;
                    final int textureRange = this.state.niceMatch;

                    // Ties between top rows go to A, then to B, as in the floating-point path.
                    if (polyAY <= polyBY && polyAY <= polyCY) {
                        // A top at or below the clip height draws nothing, and the lower rows are
                        // clamped to that height.
                        if (polyAY >= textureRange) {
                            return;
                        }
                        if (polyBY > textureRange) {
                            polyBY = textureRange;
                        }
                        if (polyCY > textureRange) {
                            polyCY = textureRange;
                        }

                        // The top vertex's value goes in with 8 fractional bits, so 100 becomes
                        // 25600.
                        int averageShading = FixedMath.Stepper.start(polyAX, yCoordinateStep3, textureU << 8, yCoordinateStep3);

                        if (polyBY < polyCY) {
                            // Edge x positions hold 14 fractional bits. The >> 14 in each span
                            // call floors, so -1.5 (-24576) gives column -2, whereas the (int)
                            // casts in the floating-point path give -1.
                            int edgeX1 = polyAX << 14;
                            int edgeX2;
                            // When A is above row 0, both edges and the shading advance by -polyAY
                            // rows so the first row drawn is row 0.
                            if (polyAY < 0) {
                                edgeX2 = edgeX1 - polyAY * inverseAC;
                                edgeX1 -= polyAY * inverseAB;
                                averageShading -= polyAY * yCoordinateStep4;
                                polyAY = 0;
                            } else {
                                edgeX2 = edgeX1;
                            }

                            int edgeX3 = polyBX << 14;
                            // When B is above row 0, its edge along B–C is advanced to row 0.
                            if (polyBY < 0) {
                                edgeX3 -= polyBY * inverseBC;
                                polyBY = 0;
                            }

                            // This picks which edge is passed first. When polyAY equals polyBY the
                            // upper half is empty and the slopes of A–C and B–C decide.
                            if (polyAY != polyBY && inverseAC < inverseAB || polyAY == polyBY && inverseAC > inverseBC) {
                                // Row counts are plain differences. For rows 2, 5 and 9 that gives
                                // 3 upper and 4 lower rows, and row 9 is not drawn.
                                int lowerRows = polyCY - polyBY;
                                int upperRows = polyBY - polyAY;
                                int rowOffset = pixelOffsets[polyAY];

                                // The body runs exactly upperRows times, and a count of zero or
                                // less runs none.
                                while (--upperRows >= 0) {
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

                                // Returning here keeps this ordering from running into the
                                // opposite one below.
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

                        // C is the middle vertex here and is advanced along C–B when above row 0.
                        int edgeX3 = polyCX << 14;
                        if (polyCY < 0) {
                            edgeX3 -= polyCY * inverseBC;
                            polyCY = 0;
                        }

                        // When A and C share a row, the slopes of B–C and A–B decide the order.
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
                    // B is topmost here, since A lost the tie-break above.
                    if (polyBY <= polyCY) {
                        if (polyBY >= textureRange) {
                            return;
                        }
                        if (polyCY > textureRange) {
                            polyCY = textureRange;
                        }
                        // polyAY is clamped directly, unlike the floating-point path, which keeps
                        // A's clamped row in limit.
                        if (polyAY > textureRange) {
                            polyAY = textureRange;
                        }
                        int averageShading = FixedMath.Stepper.start(polyBX, yCoordinateStep3, textureV << 8, yCoordinateStep3);

                        // C is the middle vertex and A the bottom one.
                        if (polyCY < polyAY) {
                            int edgeX1 = polyBX << 14;
                            int edgeX2;
                            // When B is above row 0, edgeX2 moves along B–A and edgeX1 along B–C.
                            if (polyBY < 0) {
                                edgeX2 = edgeX1 - polyBY * inverseAB;
                                edgeX1 -= polyBY * inverseBC;
                                averageShading -= polyBY * yCoordinateStep4;
                                polyBY = 0;
                            } else {
                                edgeX2 = edgeX1;
                            }

                            int edgeX3 = polyCX << 14;
                            // C's x is advanced along C–A, its lower-half edge.
                            if (polyCY < 0) {
                                edgeX3 -= polyCY * inverseAC;
                                polyCY = 0;
                            }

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
                        // A is the middle vertex and C the bottom one.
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

                        int edgeX3 = polyAX << 14;
                        if (polyAY < 0) {
                            // A is not clipped by resetting polyAY. clampedRow takes A's row when
                            // it is 0 or more and otherwise stays 0. In that case B lies above A,
                            // so it was already moved to row 0 and the upper half has no rows.
                            edgeX3 -= polyAY * inverseAC;
                        } else {
                            clampedRow = polyAY;
                        }

                        // B–A is passed as the span start when its slope is the smaller one.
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
                    // C is strictly above both other vertices here.
                    if (polyCY >= textureRange) {
                        return;
                    }
                    if (polyAY > textureRange) {
                        polyAY = textureRange;
                    }
                    if (polyBY > textureRange) {
                        polyBY = textureRange;
                    }
                    int averageShading = FixedMath.Stepper.start(polyCX, yCoordinateStep3, textureColour << 8, yCoordinateStep3);

                    // A is the middle vertex and B the bottom one.
                    if (polyAY < polyBY) {
                        int edgeX1 = polyCX << 14;
                        int edgeX2;
                        // When C is above row 0, edgeX2 follows C–B and edgeX1 follows C–A.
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
                            // A's x is advanced along A–B, its lower-half edge, and clampedRow
                            // stays 0.
                            edgeX3 -= polyAY * inverseAB;
                        } else {
                            clampedRow = polyAY;
                        }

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
                    // B is the middle vertex and A the bottom one.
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
                        // B's x is advanced along B–A, and clampedRow stays 0 because the upper
                        // half is then empty.
                        edgeX3 -= polyBY * inverseAB;
                    } else {
                        clampedRow = polyBY;
                    }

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

}
