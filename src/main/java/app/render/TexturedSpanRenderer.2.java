package app.render;

/**
 * Draws shaded, textured triangles into Rasterizer2D.pixels, using state for texels, row offsets
 * and the lower clip row.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {
  public final TextureSource state;

  /**
   * This holds the alpha flag of the last texture that had texels. It stays false until such a
   * texture is drawn.
   */
  public boolean alphaBlend = false;

  // Scanline-rasterizes a shaded, perspective-textured triangle. Textures without
  // texels fall back to a flat-shaded triangle in the texture's colour.
  private final void rasterizeTriangle(float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1,
      float z2, int shade0, int shade1, int shade2, int texX0, int texX1, int texX2, int texY0, int texY1, int texY2,
      int texZ0, int texZ1, int texZ2, int textureId) {
    // Parameters arrive per vertex as y, then x, then z, followed by the shades and then the
    // texture vertices by component. Passing x where y is expected transposes the triangle without
    // any error.
    TextureSource source = this.state;
    int[] texels = source.mipmaps.getPixels(textureId);
    // On the flat fallback, each vertex shade is scaled by the texture's level, and alphaBlend
    // keeps its previous value.
    if (texels == null) {
      int level = source.mipmaps.getLevel(textureId);
      drawFlatTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2,
        scaleBrightness(level, shade0), scaleBrightness(level, shade1), scaleBrightness(level, shade2));
      return;
    }
    // alphaBlend is taken from this texture's entry before any span is drawn, and it keeps that
    // value after the method returns.
    alphaBlend = source.mipmaps.entries[textureId].alpha;
    // Vertices snapped to whole pixels
    float px0 = (int) (x0 + 0.5F);
    float px1 = (int) (x1 + 0.5F);
    float px2 = (int) (x2 + 0.5F);
    float py0 = (int) (y0 + 0.5F);
    float py1 = (int) (y1 + 0.5F);
    float py2 = (int) (y2 + 0.5F);
    float dx01 = px1 - px0;
    float dy01 = py1 - py0;
    float dx02 = px2 - px0;
    float dy02 = py2 - py0;
    // This is twice the signed area of the snapped triangle. Zero means the vertices collapsed
    // onto a line or point after snapping, and nothing is drawn.
    float area = dx01 * dy02 - dy01 * dx02;
    if (area != 0.0F) {
      float dShade01 = shade1 - shade0;
      float dShade02 = shade2 - shade0;
      // Shade gradients in 9-bit fixed point
      int shadeStepX = (int) ((dy02 * dShade01 - dy01 * dShade02) * 512.0F / area);
      int shadeStepY = (int) ((dx01 * dShade02 - dShade01 * dx02) * 512.0F / area);
      float exactDx01 = x1 - x0;
      float exactDy01 = y1 - y0;
      float exactDx02 = x2 - x0;
      float exactDy02 = y2 - y0;
      // Depth gradients use the unsnapped coordinates, so they need their own area and zero check.
      // The snapped area can be nonzero while this one is zero, or the reverse.
      float exactArea = exactDx01 * exactDy02 - exactDy01 * exactDx02;
      if (exactArea != 0.0F) {
        float dz01 = z1 - z0;
        float dz02 = z2 - z0;
        float depthStepX = (exactDy02 * dz01 - exactDy01 * dz02) / exactArea;
        float depthStepY = (exactDx01 * dz02 - exactDx02 * dz01) / exactArea;
        float slope12;
        // Each slope is the x change per row along one edge. A horizontal edge gets 0 instead of a
        // division by zero; that edge covers no rows, so the value does not matter.
        if (py1 != py2) {
          slope12 = (px2 - px1) / (py2 - py1);
        } else {
          slope12 = 0.0F;
        }
        float slope01;
        if (py0 != py1) {
          slope01 = dx01 / dy01;
        } else {
          slope01 = 0.0F;
        }
        float slope02;
        if (py0 != py2) {
          slope02 = dx02 / dy02;
        } else {
          slope02 = 0.0F;
        }
        int unit = source.unit;
        // Texture-space basis vectors relative to the first texture vertex
        int ux = texX0 - texX1;
        int uy = texY0 - texY1;
        int uz = texZ0 - texZ1;
        int vx = texX2 - texX0;
        int vy = texY2 - texY0;
        int vz = texZ2 - texZ0;
        // The texture terms are 14-bit fixed point, so one texture unit is 16384. Only the steps
        // are divided by source.unit, and the bases keep the plain shifted value. The steps widen
        // to long before the shift, and source.unit must not be zero or the long division throws
        // ArithmeticException.
        int uBase = texY0 * vx - texX0 * vy << 14;
        long divisor = unit;
        int uStepX = (int) (((long) (texZ0 * vy - texY0 * vz) << 14) / divisor);
        int uStepY = (int) (((long) (texX0 * vz - texZ0 * vx) << 14) / divisor);
        int vBase = texY0 * ux - texX0 * uy << 14;
        int vStepX = (int) (((long) (texZ0 * uy - texY0 * uz) << 14) / divisor);
        int vStepY = (int) (((long) (texX0 * uz - texZ0 * ux) << 14) / divisor);
        // The w terms are the cross product of the two texture vectors. Like u and v, they change
        // linearly with screen position, so each row adds only the Y steps and each span gets the
        // X steps.
        int wBase = uy * vx - ux * vy << 14;
        int wStepX = (int) (((long) (vy * uz - uy * vz) << 14) / divisor);
        int wStepY = (int) (((long) (ux * vz - uz * vx) << 14) / divisor);
        int[] rowOffsets = source.rowOffsets;
        int clipBottom = source.clipMax;
        // This picks the topmost vertex; ties go to vertex 0, then to vertex 1. Each case then
        // splits at the middle vertex into an upper part and a lower part. In the lower part, the
        // edge ending at the middle vertex is replaced by the edge from the middle to the bottom
        // vertex.
        if (py0 <= py1 && py0 <= py2) {
          // Vertex 0 is the topmost
          float yLimit = clipBottom;
          // A triangle whose top vertex is at or below clipMax draws nothing. Lower vertices are
          // clamped to clipMax, so drawing stops at that row.
          if (!(py0 >= yLimit)) {
            if (py1 > yLimit) {
              py1 = yLimit;
            }
            // yLimit becomes the lower of vertex 2's row and clipMax.
            if (!(py2 > yLimit)) {
              yLimit = py2;
            }
            int shade = FixedMath.Stepper.step((int) px0, shadeStepX, shade0 << 9, shadeStepX);
            float depth = lerpWithFraction(x0, y0, z0, depthStepX, depthStepY);
            if (py1 < yLimit) {
              float edgeX;
              // Rows above 0 are skipped by moving each edge down -py0 rows along its slope, and
              // the shade by as many Y steps. For py0 = -3 and slope01 = 2, edgeX lands 6 pixels
              // right of the old px0 at row 0.
              if (py0 < 0.0F) {
                edgeX = px0 - py0 * slope01;
                px0 -= py0 * slope02;
                shade -= (int) py0 * shadeStepY;
                py0 = 0.0F;
              } else {
                edgeX = px0;
              }
              if (py1 < 0.0F) {
                px1 -= py1 * slope12;
                py1 = 0.0F;
              }
              // The texture terms are measured from source.rowBase and start at the already
              // clipped top row. They therefore need no separate correction for top clipping.
              int row = (int) py0 - source.rowBase;
              int texU = uStepY * row + uBase;
              int texV = vStepY * row + vBase;
              int texW = row * wStepY + wBase;
              // This picks the left edge. Below vertex 0, edge 0-2 is left of edge 0-1 when its
              // slope is smaller. When vertices 0 and 1 share a row, edge 0-2 is left when its
              // slope exceeds that of edge 1-2, because both edges meet at vertex 2. Each span
              // gets its left end as the first x argument.
              if (py0 != py1 && slope02 < slope01 || py0 == py1 && slope02 > slope12) {
                float firstRow = (int) (py0 + 0.5F);
                float midRow = (int) (py1 + 0.5F);
                float lowerRows = (int) (yLimit + 0.5F) - midRow;
                float upperRows = midRow - firstRow;
                // rowOffsets maps a screen row to the index of its first pixel, and the offset
                // then advances by Rasterizer2D.width per row. rowOffsets must therefore hold an
                // entry for every row from 0 up to clipMax - 1.
                int offset = rowOffsets[(int) firstRow];
                // Each count is decremented before the test, so the loop runs exactly that many
                // times, and a zero or negative count draws no rows. With firstRow 10 and midRow
                // 14, rows 10 to 13 are drawn, and the lower loop resumes at row 14 with the same
                // offset.
                while (true) {
                  upperRows -= 1.0F;
                  if (!(upperRows >= 0.0F)) {
                    break;
                  }
                  drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px0, (int) edgeX, shade, shadeStepX, depth,
                    depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                  px0 += slope02;
                  edgeX += slope01;
                  shade += shadeStepY;
                  offset += Rasterizer2D.width;
                  texU += uStepY;
                  texV += vStepY;
                  texW += wStepY;
                  depth += depthStepY;
                }
                while (true) {
                  lowerRows -= 1.0F;
                  if (!(lowerRows >= 0.0F)) {
                    return;
                  }
                  drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px0, (int) px1, shade, shadeStepX, depth,
                    depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                  px0 += slope02;
                  px1 += slope12;
                  shade += shadeStepY;
                  offset += Rasterizer2D.width;
                  texU += uStepY;
                  texV += vStepY;
                  texW += wStepY;
                  depth += depthStepY;
                }
              }
              // In this mirror case edge 0-2 is on the right, so px0 becomes the second x
              // argument.
              float firstRow = (int) (py0 + 0.5F);
              float midRow = (int) (py1 + 0.5F);
              float lowerRows = (int) (yLimit + 0.5F) - midRow;
              float upperRows = midRow - firstRow;
              int offset = rowOffsets[(int) firstRow];
              while (true) {
                upperRows -= 1.0F;
                if (!(upperRows >= 0.0F)) {
                  break;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) edgeX, (int) px0, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                px0 += slope02;
                edgeX += slope01;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
              while (true) {
                lowerRows -= 1.0F;
                if (!(lowerRows >= 0.0F)) {
                  return;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px1, (int) px0, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                px0 += slope02;
                px1 += slope12;
                shade += shadeStepY;
                offset = Rasterizer2D.width + offset;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
            }
            // On this path vertex 2 is the middle vertex, yLimit holds its clamped row, and py1 is
            // the bottom.
            float edgeX;
            if (py0 < 0.0F) {
              edgeX = px0 - py0 * slope01;
              px0 -= py0 * slope02;
              shade -= (int) py0 * shadeStepY;
              py0 = 0.0F;
            } else {
              edgeX = px0;
            }
            // When vertex 2 is above row 0, its lower edge is moved down to row 0 along slope12.
            if (yLimit < 0.0F) {
              px2 -= yLimit * slope12;
              yLimit = 0.0F;
            }
            int row = (int) py0 - source.rowBase;
            int texU = uStepY * row + uBase;
            int texV = vStepY * row + vBase;
            int texW = row * wStepY + wBase;
            // With vertex 2 as the middle vertex, edge 0-2 is left when its slope is smaller than
            // that of edge 0-1. When vertices 0 and 2 share a row, edge 2-1 is left when its slope
            // exceeds that of edge 0-1, since both meet at vertex 1.
            if (py0 != yLimit && slope02 < slope01 || py0 == yLimit && slope12 > slope01) {
              float firstRow = (int) (py0 + 0.5F);
              float midRow = (int) (yLimit + 0.5F);
              float lowerRows = (int) (py1 + 0.5F) - midRow;
              float upperRows = midRow - firstRow;
              int offset = rowOffsets[(int) firstRow];
              while (true) {
                upperRows -= 1.0F;
                if (!(upperRows >= 0.0F)) {
                  break;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px0, (int) edgeX, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                px0 += slope02;
                edgeX += slope01;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
              while (true) {
                lowerRows -= 1.0F;
                if (!(lowerRows >= 0.0F)) {
                  return;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px2, (int) edgeX, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                px2 += slope12;
                edgeX += slope01;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
            }
            float firstRow = (int) (py0 + 0.5F);
            float midRow = (int) (yLimit + 0.5F);
            float lowerRows = (int) (py1 + 0.5F) - midRow;
            float upperRows = midRow - firstRow;
            int offset = rowOffsets[(int) firstRow];
            while (true) {
              upperRows -= 1.0F;
              if (!(upperRows >= 0.0F)) {
                break;
              }
              drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) edgeX, (int) px0, shade, shadeStepX, depth,
                depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
              px0 += slope02;
              edgeX += slope01;
              shade += shadeStepY;
              offset += Rasterizer2D.width;
              texU += uStepY;
              texV += vStepY;
              texW += wStepY;
              depth += depthStepY;
            }
            while (true) {
              lowerRows -= 1.0F;
              if (!(lowerRows >= 0.0F)) {
                return;
              }
              drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) edgeX, (int) px2, shade, shadeStepX, depth,
                depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
              px2 += slope12;
              edgeX += slope01;
              offset += Rasterizer2D.width;
              texU += uStepY;
              texV += vStepY;
              texW += wStepY;
              shade += shadeStepY;
              depth += depthStepY;
            }
          }
        } else if (py1 <= py2) {
          // Vertex 1 is the topmost
          float yLimit = clipBottom;
          if (!(py1 >= yLimit)) {
            if (py2 > yLimit) {
              py2 = yLimit;
            }
            if (py0 > yLimit) {
              py0 = yLimit;
            }
            int shade = FixedMath.Stepper.step((int) px1, shadeStepX, shade1 << 9, shadeStepX);
            float depth = lerpWithFraction(x1, y1, z1, depthStepX, depthStepY);
            // With vertex 1 on top, vertex 2 is the middle vertex when it lies above vertex 0;
            // otherwise vertex 0 is. On this path px1 follows edge 1-0 and edgeX follows edge 1-2.
            // On the other path the two swap roles.
            if (py2 < py0) {
              float edgeX;
              if (py1 < 0.0F) {
                edgeX = px1 - py1 * slope12;
                shade -= (int) py1 * shadeStepY;
                px1 -= py1 * slope01;
                py1 = 0.0F;
              } else {
                edgeX = px1;
              }
              if (py2 < 0.0F) {
                px2 -= py2 * slope02;
                py2 = 0.0F;
              }
              int row = (int) py1 - source.rowBase;
              int texU = uStepY * row + uBase;
              int texV = vStepY * row + vBase;
              int texW = row * wStepY + wBase;
              if (py1 != py2 && slope01 < slope12 || py1 == py2 && slope01 > slope02) {
                float firstRow = (int) (py1 + 0.5F);
                float midRow = (int) (py2 + 0.5F);
                float lowerRows = (int) (py0 + 0.5F) - midRow;
                float upperRows = midRow - firstRow;
                int offset = rowOffsets[(int) firstRow];
                while (true) {
                  upperRows -= 1.0F;
                  if (!(upperRows >= 0.0F)) {
                    break;
                  }
                  drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px1, (int) edgeX, shade, shadeStepX, depth,
                    depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                  px1 += slope01;
                  edgeX += slope12;
                  shade += shadeStepY;
                  offset += Rasterizer2D.width;
                  texU += uStepY;
                  texV += vStepY;
                  texW += wStepY;
                  depth += depthStepY;
                }
                while (true) {
                  lowerRows -= 1.0F;
                  if (!(lowerRows >= 0.0F)) {
                    return;
                  }
                  drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px1, (int) px2, shade, shadeStepX, depth,
                    depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                  px1 += slope01;
                  px2 += slope02;
                  shade += shadeStepY;
                  offset += Rasterizer2D.width;
                  texU += uStepY;
                  texV += vStepY;
                  texW += wStepY;
                  depth += depthStepY;
                }
              }
              float firstRow = (int) (py1 + 0.5F);
              float midRow = (int) (py2 + 0.5F);
              float lowerRows = (int) (py0 + 0.5F) - midRow;
              float upperRows = midRow - firstRow;
              int offset = rowOffsets[(int) firstRow];
              while (true) {
                upperRows -= 1.0F;
                if (!(upperRows >= 0.0F)) {
                  break;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) edgeX, (int) px1, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                px1 += slope01;
                edgeX += slope12;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
              while (true) {
                lowerRows -= 1.0F;
                if (!(lowerRows >= 0.0F)) {
                  return;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px2, (int) px1, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                px1 += slope01;
                px2 += slope02;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
            }
            float edgeX;
            if (py1 < 0.0F) {
              edgeX = px1 - py1 * slope01;
              shade -= (int) py1 * shadeStepY;
              px1 -= py1 * slope12;
              py1 = 0.0F;
            } else {
              edgeX = px1;
            }
            if (py0 < 0.0F) {
              px0 -= py0 * slope02;
              py0 = 0.0F;
            }
            int row = (int) py1 - source.rowBase;
            int texU = uStepY * row + uBase;
            int texV = vStepY * row + vBase;
            int texW = row * wStepY + wBase;
            float firstRow = (int) (py1 + 0.5F);
            float midRow = (int) (py0 + 0.5F);
            float lowerRows = (int) (py2 + 0.5F) - midRow;
            float upperRows = midRow - firstRow;
            int offset = rowOffsets[(int) firstRow];
            // Edge 1-0 is on the left when its slope is smaller than that of edge 1-2.
            if (slope01 < slope12) {
              while (true) {
                upperRows -= 1.0F;
                if (!(upperRows >= 0.0F)) {
                  break;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) edgeX, (int) px1, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                edgeX += slope01;
                px1 += slope12;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
              while (true) {
                lowerRows -= 1.0F;
                if (!(lowerRows >= 0.0F)) {
                  return;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px0, (int) px1, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                px0 += slope02;
                px1 += slope12;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
            }
            while (true) {
              upperRows -= 1.0F;
              if (!(upperRows >= 0.0F)) {
                break;
              }
              drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px1, (int) edgeX, shade, shadeStepX, depth,
                depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
              edgeX += slope01;
              px1 += slope12;
              shade += shadeStepY;
              offset += Rasterizer2D.width;
              texU += uStepY;
              texV += vStepY;
              texW += wStepY;
              depth += depthStepY;
            }
            while (true) {
              lowerRows -= 1.0F;
              if (!(lowerRows >= 0.0F)) {
                return;
              }
              drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px1, (int) px0, shade, shadeStepX, depth,
                depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
              px0 += slope02;
              px1 += slope12;
              shade += shadeStepY;
              offset += Rasterizer2D.width;
              texU += uStepY;
              texV += vStepY;
              texW += wStepY;
              depth += depthStepY;
            }
          }
        } else {
          // Vertex 2 is the topmost
          float yLimit = clipBottom;
          if (!(py2 >= yLimit)) {
            if (py0 > yLimit) {
              py0 = yLimit;
            }
            if (py1 > yLimit) {
              py1 = yLimit;
            }
            int shade = FixedMath.Stepper.step((int) px2, shadeStepX, shade2 << 9, shadeStepX);
            float depth = lerpWithFraction(x2, y2, z2, depthStepX, depthStepY);
            // With vertex 2 on top, vertex 0 is the middle vertex when it lies above vertex 1.
            // Here px2 follows edge 2-0 and edgeX follows edge 2-1.
            if (py0 < py1) {
              float edgeX;
              if (py2 < 0.0F) {
                edgeX = px2 - py2 * slope12;
                px2 -= py2 * slope02;
                shade -= (int) py2 * shadeStepY;
                py2 = 0.0F;
              } else {
                edgeX = px2;
              }
              if (py0 < 0.0F) {
                px0 -= py0 * slope01;
                py0 = 0.0F;
              }
              int row = (int) py2 - source.rowBase;
              int texU = uStepY * row + uBase;
              int texV = vStepY * row + vBase;
              int texW = row * wStepY + wBase;
              float firstRow = (int) (py2 + 0.5F);
              float midRow = (int) (py0 + 0.5F);
              float lowerRows = (int) (py1 + 0.5F) - midRow;
              float upperRows = midRow - firstRow;
              int offset = rowOffsets[(int) firstRow];
              // Edge 2-1 is on the left when its slope is smaller than that of edge 2-0.
              if (slope12 < slope02) {
                while (true) {
                  upperRows -= 1.0F;
                  if (!(upperRows >= 0.0F)) {
                    break;
                  }
                  drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) edgeX, (int) px2, shade, shadeStepX, depth,
                    depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                  edgeX += slope12;
                  px2 += slope02;
                  shade += shadeStepY;
                  offset += Rasterizer2D.width;
                  texU += uStepY;
                  texV += vStepY;
                  texW += wStepY;
                  depth += depthStepY;
                }
                while (true) {
                  lowerRows -= 1.0F;
                  if (!(lowerRows >= 0.0F)) {
                    return;
                  }
                  drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) edgeX, (int) px0, shade, shadeStepX, depth,
                    depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                  edgeX += slope12;
                  px0 += slope01;
                  shade += shadeStepY;
                  offset += Rasterizer2D.width;
                  texU += uStepY;
                  texV += vStepY;
                  texW += wStepY;
                  depth += depthStepY;
                }
              }
              while (true) {
                upperRows -= 1.0F;
                if (!(upperRows >= 0.0F)) {
                  break;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px2, (int) edgeX, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                edgeX += slope12;
                px2 += slope02;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
              while (true) {
                lowerRows -= 1.0F;
                if (!(lowerRows >= 0.0F)) {
                  return;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px0, (int) edgeX, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                edgeX += slope12;
                px0 += slope01;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
            }
            float edgeX;
            if (py2 < 0.0F) {
              edgeX = px2 - py2 * slope12;
              px2 -= py2 * slope02;
              shade -= (int) py2 * shadeStepY;
              py2 = 0.0F;
            } else {
              edgeX = px2;
            }
            if (py1 < 0.0F) {
              px1 -= py1 * slope01;
              py1 = 0.0F;
            }
            int row = (int) py2 - source.rowBase;
            int texU = uStepY * row + uBase;
            int texV = vStepY * row + vBase;
            int texW = row * wStepY + wBase;
            float firstRow = (int) (py2 + 0.5F);
            float midRow = (int) (py1 + 0.5F);
            float lowerRows = (int) (py0 + 0.5F) - midRow;
            float upperRows = midRow - firstRow;
            int offset = rowOffsets[(int) firstRow];
            if (slope12 < slope02) {
              while (true) {
                upperRows -= 1.0F;
                if (!(upperRows >= 0.0F)) {
                  break;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) edgeX, (int) px2, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                edgeX += slope12;
                px2 += slope02;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
              while (true) {
                lowerRows -= 1.0F;
                if (!(lowerRows >= 0.0F)) {
                  return;
                }
                drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px1, (int) px2, shade, shadeStepX, depth,
                  depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
                px1 += slope01;
                px2 += slope02;
                shade += shadeStepY;
                offset += Rasterizer2D.width;
                texU += uStepY;
                texV += vStepY;
                texW += wStepY;
                depth += depthStepY;
              }
            }
            while (true) {
              upperRows -= 1.0F;
              if (!(upperRows >= 0.0F)) {
                break;
              }
              drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px2, (int) edgeX, shade, shadeStepX, depth,
                depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
              edgeX += slope12;
              px2 += slope02;
              shade += shadeStepY;
              offset += Rasterizer2D.width;
              texU += uStepY;
              texV += vStepY;
              texW += wStepY;
              depth += depthStepY;
            }
            while (true) {
              lowerRows -= 1.0F;
              if (!(lowerRows >= 0.0F)) {
                return;
              }
              drawTexturedSpan(Rasterizer2D.pixels, texels, offset, (int) px2, (int) px1, shade, shadeStepX, depth,
                depthStepX, texU, texV, texW, uStepX, vStepX, wStepX);
              px1 += slope01;
              px2 += slope02;
              shade += shadeStepY;
              offset += Rasterizer2D.width;
              texU += uStepY;
              texV += vStepY;
              texW += wStepY;
              depth += depthStepY;
            }
          }
        }
      }
    }
  }
}
