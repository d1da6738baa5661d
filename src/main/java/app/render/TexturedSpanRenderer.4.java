package app.render;

/**
 * Fills triangles into Rasterizer2D.pixels one row at a time. The x arguments pick the row through
 * state.rowOffsets, and the y arguments pick the column within that row, so every "row" below is
 * an x value.
 */
public final class TexturedSpanRenderer extends Rasterizer2D {

	public final int mode;

	public final TextureSource state;

	/**
	 * The three vertices are (x, y, z), (xCurve, yCurve, zCurve) and (xAlpha, yAlpha, zAlpha), in
	 * any order. Rows before 0 are skipped by advancing the edges, and rows from state.limit on
	 * are never drawn, so rowOffsets must hold at least limit entries.
	 */
	public final void drawTriangle(float x, float xCurve, float xAlpha, float y, float yCurve, float yAlpha, float z,
			float zCurve, float zAlpha, int color) {
		switch (mode) {
		case 0: {
			// Adding 0.5 and then casting rounds halves up only for non-negative values. The cast
			// truncates toward zero, so -1.7 becomes -1.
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
			float dy4 = yCurve - y;
			float dx4 = xCurve - x;
			float dy5 = yAlpha - y;
			float dx5 = xAlpha - x;
			// This is twice the signed area, taken from the unrounded vertices. Zero means the
			// points are collinear, and returning here also keeps the two divisions below from
			// dividing by zero.
			float det = dy4 * dx5 - dx4 * dy5;
			if (det == 0.0F) {
				return;
			}
			float dz4 = zCurve - z;
			float dz5 = zAlpha - z;
			// Depth step along a span and from one row to the next
			float slopeX = (dx5 * dz4 - dx4 * dz5) / det;
			float slopeY = (dy4 * dz5 - dy5 * dz4) / det;
			// These are the column changes per row along B-C (A), A-B (B) and A-C (C), from the
			// rounded vertices. An edge lying within a single row gets 0 instead of a division by
			// zero.
			float slopeA = x2 != x3 ? (y3 - y2) / (x3 - x2) : 0.0F;
			float slopeB = x1 != x2 ? dy2 / dx2 : 0.0F;
			float slopeC = x1 != x3 ? dy3 / dx3 : 0.0F;
			TextureSource texture = state;
			int[] lineOffsets = texture.rowOffsets;
			int textureSize = texture.limit;
			// Whichever vertex has the smallest row starts the walk. Ties go to the first branch
			// that matches, so a flat top that includes the first vertex is handled here.
			if (x1 <= x2 && x1 <= x3) {
				// If the top row is at or past the limit, nothing can be drawn. Clamping the other
				// two rows to the limit makes the row counts stop there.
				if (x1 >= textureSize) {
					return;
				}
				if (x2 > textureSize) {
					x2 = textureSize;
				}
				if (x3 > textureSize) {
					x3 = textureSize;
				}
				// Depth is seeded from the top vertex's unrounded coordinates. It is then stepped
				// by slopeY per row and by slopeX along a span.
				float depth = lerpWithFraction(y, x, z, slopeX, slopeY);
				// Which of the other two vertices is reached first decides the row where one edge
				// of the triangle hands over to the next.
				if (x2 < x3) {
					float yEdge;
					// A top vertex above row 0 is moved down to row 0 by advancing both edge
					// columns by -x1 rows. For x1 = -3 and slopeC = 2, y1 grows by 6.
					if (x1 < 0.0F) {
						yEdge = y1 - x1 * slopeB;
						y1 -= x1 * slopeC;
						x1 = 0.0F;
					} else {
						yEdge = y1;
					}
					if (x2 < 0.0F) {
						y2 -= x2 * slopeA;
						x2 = 0.0F;
					}
					// This sets the order of the two span bounds so the edge on the low-column
					// side is passed first. With a flat top (x1 == x2), edge A-B has no usable
					// slope, so B-C is compared instead.
					if (x1 != x2 && slopeC < slopeB || x1 == x2 && slopeC > slopeA) {
						float startRow = (int) (x1 + 0.5F);
						float middleRow = (int) (x2 + 0.5F);
						float lowerRows = (int) (x3 + 0.5F) - middleRow;
						float upperRows = middleRow - startRow;
						int offset = lineOffsets[(int) startRow];
						// The counters are floats. A difference of zero or less draws no rows.
						while (--upperRows >= 0.0F) {
							drawPixels(Rasterizer2D.pixels, offset, color, (int) y1, (int) yEdge, depth, slopeX);
							y1 += slopeC;
							yEdge += slopeB;
							// Rows are laid out width pixels apart, so one row down is one width
							// step.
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
				float depth = lerpWithFraction(yCurve, xCurve, zCurve, slopeX, slopeY);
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
					// Here x3 >= x1 > x2, so the top is never flat and one slope comparison
					// decides the span order.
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
					// The top vertex is strictly above both others in this branch, so no flat-top
					// tie-break is needed.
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
			return;
		}
		default: {
			// This path truncates instead of rounding, and it has no zero-area check before the
			// divisions, which are already guarded per edge.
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
			// For example, a column change of 10 over 4 rows gives (10 << 14) / 4 = 40960, which
			// is 2.5 columns per row. Column differences must stay below 2^17 in size or the shift
			// overflows.
			int stepBC = x2 != x3 ? ((y3 - y2) << 14) / (x3 - x2) : 0;
			// Both differences are negated, which gives the same quotient as (y3 - y1) / (x3 -
			// x1).
			int stepAC = x1 != x3 ? ((y1 - y3) << 14) / (x1 - x3) : 0;
			TextureSource texture = state;
			int[] lineOffsets = texture.rowOffsets;
			int textureSize = texture.limit;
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
					int fixedA = y1 << 14;
					int fixedB;
					if (x1 < 0) {
						fixedB = fixedA - x1 * stepAC;
						fixedA -= x1 * stepAB;
						x1 = 0;
					} else {
						fixedB = fixedA;
					}
					int fixedC = y2 << 14;
					if (x2 < 0) {
						fixedC -= x2 * stepBC;
					} else {
						// When the middle vertex is above row 0, splitRow stays 0 and fixedC is
						// advanced to row 0 instead.
						splitRow = x2;
					}
					if (x1 != splitRow && stepAC < stepAB || x1 == splitRow && stepAC > stepBC) {
						int lowerRows = x3 - splitRow;
						int upperRows = splitRow - x1;
						int offset = lineOffsets[x1];
						while (--upperRows >= 0) {
							// The >> 14 is an arithmetic shift, so fractional columns go toward
							// negative infinity: -24576 (-1.5) becomes -2.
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
					// Here x3 >= x1 > x2, so the top is never flat and one comparison of the edge
					// steps decides the span order.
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
					// The third vertex is strictly the top here, so a single step comparison is
					// enough.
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
}
