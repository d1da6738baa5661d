package app.render;

// Fills one scanline with perspective-corrected texels, shaded per 8-pixel block.
// When alphaBlend is false, texels of value 0 are skipped and leave the destination untouched.
public final class TexturedSpanRenderer extends Rasterizer2D {

    public boolean alphaBlend = false;
    public final StreamState state;

    public void drawSpan(int[] dst, int[] texels, int dstBase, int start, int end, int shadeBase, int shadeStep, int u, int v, int w, int du, int dv, int dw) {
        StreamState stream = this.state;
        // Only a finished stream clips the span, to 0..maxLazy. Otherwise start and end are used
        // as given, so dst must hold indices dstBase+start through dstBase+end-1.
        if (stream.finished) {
            int x0 = end <= stream.maxLazy ? end : stream.maxLazy;
            int N = start >= 0 ? start : 0;
            start = N;
            end = x0;
        }
        // Rejecting empty spans keeps len at least 1, which the division by len at the step
        // calculation relies on.
        if (start >= end) {
            return;
        }
        int dstPos = dstBase + start;
        int shade = shadeBase + shadeStep * start;
        int len = end - start;
        // u, v and w are given at x = stream.matchLength, and N is how far start lies from there.
        int N = start - stream.matchLength;

        // Texture coordinates are divided by depth at both ends of the span.
        int fE = u + du * N;                       // u at start of span
        int fW = v + dv * N;                       // v at start
        int fY = w + dw * N;                       // w (depth) at start
        // Depth keeps 14 fraction bits. A depth that shifts to 0 leaves that end's coordinates at
        // 0 instead of dividing by zero.
        int w0 = fY >> 14;
        int x = 0;
        int dvs = 0;                               // texture v at left end
        if (w0 != 0) {
            x = fE / w0;
            dvs = fW / w0;
        }

        // From here fE and fW hold u and v at the end of the span, len pixels further on.
        fE += du * len;
        fW += dv * len;
        int w2 = (fY + dw * len) >> 14;
        int w2c = 0;
        int y_cx;
        if (w2 != 0) {
            w2c = fE / w2;
            y_cx = fW / w2;
        } else {
            y_cx = 0;
        }

        // Packed coordinate: u in the high bits (from bit 18), v in the low bits.
        int lazyCoord = (x << 18) + dvs;
        // The u step is divided by len before the shift, so any remainder is dropped. For example,
        // x=0, w2c=100 and len=8 give 12 << 18 per pixel.
        int step = SpanMath.instance.packedStep(y_cx, dvs, len, (w2c - x) / len << 18);

        // Shade has 8 fraction bits. Its integer part b3 changes once per 8-pixel block, so
        // shading is flat within a block.
        int b = len >> 3;                          // 8-pixel blocks
        int b2 = shadeStep << 3;
        int b3 = shade >> 8;
        if (alphaBlend) {
            if (b > 0) {
                do {
                    // The top 7 bits give the column and mask 0x3F80 gives row*128, so both wrap
                    // at 128 and texels needs at least 16384 entries.
                    int pxA = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    // Channels are scaled by b3/256 and alpha is forced opaque. For example,
                    // 0x00FF8040 with b3=128 gives 0xFF7F4020. A b3 above 256 lets channels spill
                    // into each other.
                    dst[dstPos] = ((pxA & 65280) * b3 & 16711680) + ((pxA & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                    pxA = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    dst[dstPos + 1] = ((pxA & 65280) * b3 & 16711680) + ((pxA & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                    pxA = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    dst[dstPos + 2] = ((pxA & 65280) * b3 & 16711680) + ((pxA & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                    pxA = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    dst[dstPos + 3] = ((pxA & 65280) * b3 & 16711680) + ((pxA & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                    pxA = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    dst[dstPos + 4] = ((pxA & 65280) * b3 & 16711680) + ((pxA & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                    pxA = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    dst[dstPos + 5] = ((pxA & 65280) * b3 & 16711680) + ((pxA & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                    pxA = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    dst[dstPos + 6] = ((pxA & 65280) * b3 & 16711680) + ((pxA & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                    pxA = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    dst[dstPos + 7] = ((pxA & 65280) * b3 & 16711680) + ((pxA & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                    shade += b2;
                    b3 = shade >> 8;
                    dstPos += 8;
                } while (--b > 0);
            }
            // The last len&7 pixels reuse the final block's b3, because shade is not advanced
            // here.
            int b4 = len & 7;
            if (b4 > 0) {
                do {
                    int pxB = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    dst[dstPos++] = ((pxB & 65280) * b3 & 16711680) + ((pxB & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    lazyCoord += step;
                } while (--b4 > 0);
            }
        } else {
            if (b > 0) {
                do {
                    int pxD = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxD != 0) {
                        dst[dstPos] = ((pxD & 65280) * b3 & 16711680) + ((pxD & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    // dstPos and the coordinate advance even when a texel is skipped, so later
                    // pixels stay aligned.
                    ++dstPos;
                    lazyCoord += step;
                    pxD = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxD != 0) {
                        dst[dstPos] = ((pxD & 65280) * b3 & 16711680) + ((pxD & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    ++dstPos;
                    lazyCoord += step;
                    pxD = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxD != 0) {
                        dst[dstPos] = ((pxD & 65280) * b3 & 16711680) + ((pxD & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    ++dstPos;
                    lazyCoord += step;
                    pxD = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxD != 0) {
                        dst[dstPos] = ((pxD & 65280) * b3 & 16711680) + ((pxD & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    ++dstPos;
                    lazyCoord += step;
                    pxD = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxD != 0) {
                        dst[dstPos] = ((pxD & 65280) * b3 & 16711680) + ((pxD & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    ++dstPos;
                    lazyCoord += step;
                    pxD = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxD != 0) {
                        dst[dstPos] = ((pxD & 65280) * b3 & 16711680) + ((pxD & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    ++dstPos;
                    lazyCoord += step;
                    pxD = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxD != 0) {
                        dst[dstPos] = ((pxD & 65280) * b3 & 16711680) + ((pxD & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    ++dstPos;
                    lazyCoord += step;
                    pxD = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxD != 0) {
                        dst[dstPos] = ((pxD & 65280) * b3 & 16711680) + ((pxD & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    ++dstPos;
                    lazyCoord += step;
                    shade += b2;
                    b3 = shade >> 8;
                } while (--b > 0);
            }
            int b5 = len & 7;
            if (b5 > 0) {
                do {
                    int pxE = texels[(lazyCoord >>> 25) + (lazyCoord & 16256)];
                    if (pxE != 0) {
                        dst[dstPos] = ((pxE & 65280) * b3 & 16711680) + ((pxE & 16711935) * b3 & -16711936) >> 8 | -16777216;
                    }
                    ++dstPos;
                    lazyCoord += step;
                } while (--b5 > 0);
            }
        }
    }
}
