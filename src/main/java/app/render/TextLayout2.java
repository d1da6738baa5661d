/*
 * Lays out an editable run of characters, one CharCell per character, giving each a pixel x and y
 * from the font's widths, the wrap width, alignment and vertical justification. insertText,
 * deleteRange and setFont change the state and then call layoutRange, which recomputes positions
 * from the first affected row onward. getVerticalMove and getLineAt read those stored positions
 * back. A caret c ranges over 0..size and sits after glyph c-1. Nothing is laid out until a font
 * is set, and getGlyphWidth dereferences the font directly.
 */
package app.render;

import java.util.ArrayList;

public final class TextLayout2 {
	/**
	 * Maximum pixel width of a row; rows wrap only when maxLines is above 1.
	 */
	public int wrapWidth;
	/**
	 * insertText enforces this row limit; 0 turns the limit off, and only values above 1 allow
	 * wrapping.
	 */
	public int maxLines;
	public Sprite font;
	/**
	 * Horizontal placement around x 0: 1 centres each row on 0, 2 ends each row at 0, and any
	 * other value starts rows at 0.
	 */
	public int alignMode;
	/**
	 * Applied only after a full relayout: 1 centres the block on y 0, 2 puts its bottom at 0, and
	 * other values leave rows going down from 0.
	 */
	public int justifyMode;
	/**
	 * The distance between rows; setFont fills it with the font height while it is still 0.
	 */
	public int lineHeight;
	public final ArrayList glyphs;
	/**
	 * With 1, an over-wide row breaks at the last space instead of at the overflowing character.
	 */
	public int breakMode;
	/**
	 * When non-zero, every character except a newline measures as '*'.
	 */
	public int passwordMode;

	public TextLayout2() {
		wrapWidth = Integer.MAX_VALUE;
		maxLines = Integer.MAX_VALUE;
		alignMode = 0;
		justifyMode = 0;
		lineHeight = 0;
		glyphs = new ArrayList();
		breakMode = 0;
		passwordMode = 0;
	}

	public final String getText() {
		ArrayList list = glyphs;
		if (list.isEmpty()) {
			return "";
		}

		StringBuilder builder = new StringBuilder(list.size());
		int index = 0;
		while (index < list.size()) {
			builder.append(getGlyph(index).ch);
			index++;
		}

		return builder.toString();
	}

	public final CharCell getGlyph(int i) {
		return (CharCell) glyphs.get(i);
	}

	/**
	 * A newline is 0 wide. A character the font gives no advance for falls back to the space width
	 * at index 32, or three times that for a tab; with a space width of 4, a tab measures 12.
	 */
	public final int getGlyphWidth(CharCell glyph) {
		char ch = glyph.ch;
		if (ch == '\n') {
			return 0;
		}

		if (passwordMode != 0) {
			return font.charWidths['*'];
		}

		int[] widths = font.charWidths;
		int width = font.advance(ch);
		if (width == 0) {
			if (ch == '\t') {
				return widths[32] * 3;
			}
			return widths[32];
		}

		return width;
	}

	/**
	 * Returns the bottom edge of the text, the last glyph's y plus the font height. insertText
	 * divides it by font.height to count rows: rows at 0, 12 and 24 with height 12 give 36, which
	 * is 3 rows.
	 */
	public final int getTotalWidth() {
		ArrayList list = glyphs;
		if (list.isEmpty()) {
			return 0;
		}

		CharCell last = (CharCell) list.get(list.size() - 1);
		return font.height + last.y;
	}

	/**
	 * Moves the caret amount rows down (positive) or up (negative). It picks the caret on the
	 * target row whose glyph right edge is nearest the start x, the right edge of glyph caret-1,
	 * or (0,0) at caret 0. While walking, each change of y counts one row, and the walk returns
	 * once it passes the target row or once the distance starts to grow. Running off the end
	 * downward gives size; without a font, with no glyphs or with caret beyond size, the result is
	 * 0.
	 */
	public final int getVerticalMove(int caret, int amount) {
		if (font != null) {
			ArrayList list = glyphs;
			if (!list.isEmpty() && caret <= list.size()) {
				int direction;
				if (amount > 0) {
					direction = 1;
				} else {
					amount = -amount;
					direction = -1;
				}

				int startX;
				int startY;
				if (caret > 0) {
					int previous = caret - 1;
					CharCell glyph = (CharCell) list.get(previous);
					int glyphX = glyph.x;
					startX = (previous < list.size() ? getGlyphWidth((CharCell) list.get(previous)) : 0) + glyphX;
					startY = glyph.y;
				} else {
					if (direction == -1 && caret == 0) {
						return 0;
					}
					startX = 0;
					startY = 0;
				}

				int end = direction == 1 ? list.size() + 1 : 0;
				// This value marks that no glyph on the target row has been measured yet; the
				// check after the loop tests for it.
				int distance = 16777215;
				int row = 0;
				for (int index = caret + direction; end != index; index += direction) {
					int glyphIndex = index - 1;
					CharCell glyph = (CharCell) list.get(glyphIndex);
					int glyphY = glyph.y;
					if (glyphY != startY) {
						if (++row > amount) {
							return caret;
						}
						startY = glyphY;
					}
					if (amount == row) {
						int glyphX = glyph.x;
						int newDistance = Math.abs(
								(glyphIndex < list.size() ? getGlyphWidth((CharCell) list.get(glyphIndex)) : 0)
										+ glyphX - startX);

						if (newDistance >= distance) {
							return caret;
						}

						distance = newDistance;
						caret = index;
					}
				}

				if (direction == 1) {
					return list.size();
				}
				// Moving up gives 0 when nothing on the target row was measured, or when the
				// target is the first row and startX lies nearer to x 0 than the best glyph edge.
				if (distance == 16777215 || amount == (startY != 0 ? row + 1 : row) && startX < distance) {
					return 0;
				}
				return caret;
			}
		}
		return 0;
	}

	/**
	 * Hit-tests a point and returns an index. On a row whose y span holds the point, a point left
	 * of a glyph gives index-1 (0 for the first glyph). At a row's last glyph, the point gives
	 * that glyph if it falls within its width, else the next index. Points right of wrapWidth in
	 * multi-row text, or matching nothing, give size; without a font the result is 0.
	 */
	public final int getLineAt(int x, int y) {
		if (font != null) {
			ArrayList list = glyphs;
			if (maxLines > 1 && x > wrapWidth) {
				return list.size();
			}

			if (!list.isEmpty()) {
				for (int index = 0; index < list.size(); index++) {
					CharCell glyph = (CharCell) list.get(index);
					int glyphY = glyph.y;
					if (y <= lineHeight + glyphY) {
						if (y < glyphY) {
							break;
						}

						if (x < glyph.x) {
							if (index > 0) {
								return index - 1;
							}
							return 0;
						}

						int next = index + 1;
						if (next != list.size() && ((CharCell) list.get(next)).y != glyph.y) {
							int width = getGlyphWidth((CharCell) list.get(index));
							if (x < glyph.x + width) {
								return index;
							}

							if (y <= glyph.y + lineHeight) {
								return next;
							}
						}
					}
				}

				CharCell last = (CharCell) list.get(list.size() - 1);
				int lastX = last.x;
				if (x >= lastX
						&& x <= (!list.isEmpty() ? getGlyphWidth((CharCell) list.get(list.size() - 1)) : 0) + lastX) {
					int lastY = last.y;
					if (y >= lastY && y <= lastY + lineHeight) {
						return list.size() - 1;
					}
				}
			}

			return list.size();
		}
		return 0;
	}

	/**
	 * Returns the last glyph on start's row, found by the next rise in y; outermost skips that row
	 * end and returns the end of the following row. With glyphs 0-4 at y 0 and 5-9 at y 12, start
	 * 2 gives 4, or 10 (size) with outermost, since no later row ends.
	 */
	public final int getNextLineBreak(int start, boolean outermost) {
		ArrayList list = glyphs;
		if (start >= list.size()) {
			return list.size();
		}

		int lastY = ((CharCell) list.get(start)).y;
		while (start < list.size() - 1) {
			if (((CharCell) list.get(start + 1)).y > lastY) {
				if (!outermost) {
					return start;
				}
				lastY = ((CharCell) list.get(start + 1)).y;
				outermost = false;
			}
			start++;
		}
		return list.size();
	}

	/**
	 * Walks backward to the first glyph of start's row, or of the row before it when outermost is
	 * set. With the rows above, start 7 gives 5, or 0 with outermost; a start at or past size
	 * gives 0.
	 */
	public final int getPrevLineBreak(int start, boolean outermost) {
		ArrayList list = glyphs;
		if (start >= list.size()) {
			return 0;
		}

		int lastY = ((CharCell) list.get(start)).y;
		while (start > 0) {
			if (((CharCell) list.get(start - 1)).y < lastY) {
				if (!outermost) {
					return start;
				}
				lastY = ((CharCell) list.get(start - 1)).y;
				outermost = false;
			}
			start--;
		}
		return 0;
	}

	/**
	 * Inserts str at caret level, stopping once the list holds max glyphs (0 means no cap), and
	 * returns the caret after the last kept character. With 8 glyphs, max 10 and "abc" at 3, only
	 * "ab" goes in and the caret is 5. A font must be set whenever maxLines is non-zero, because
	 * rows are counted with font.height.
	 */
	public final TransitionType insertText(String str, int level, int max) {
		if (max == 0) {
			max = Integer.MAX_VALUE;
		}

		ArrayList list = glyphs;
		if (list.size() >= max) {
			layoutRange(level, level);
			return new TransitionType(level, 4);
		}

		int index = level;
		list.ensureCapacity(list.size() + str.length());
		for (int i = 0; i < str.length(); i++) {
			if (list.size() >= max) {
				break;
			}

			CharCell glyph = new CharCell();
			glyph.x = 0;
			glyph.y = 0;
			glyph.ch = str.charAt(i);
			list.add(index, glyph);
			index++;
		}

		layoutRange(level, index);
		// drop inserted characters again while the text has too many lines
		if (maxLines != 0 && getTotalWidth() / font.height > maxLines) {
			while (level != index) {
				index--;
				deleteRange(index, index + 1);

				if (getTotalWidth() / font.height <= maxLines) {
					break;
				}
			}
			return new TransitionType(index, 4);
		}
		return new TransitionType(index, 4);
	}

	public final boolean isEmpty() {
		return glyphs.isEmpty();
	}

	/**
	 * Removes the glyphs between a and b in either order, end exclusive, and returns the lower
	 * bound as the new caret. When word wrapping is on with more than one row, layout restarts at
	 * the previous space or tab, so the word before the cut is laid out again.
	 */
	public final int deleteRange(int a, int b) {
		int start = a;
		int end = b;
		if (b < a) {
			start = b;
			end = a;
		}

		ArrayList list = glyphs;
		glyphs.subList(start, end).clear();

		int layoutStart = start;
		if (maxLines > 1 && breakMode == 1) {
			while (layoutStart > 0) {
				layoutStart--;
				char ch = ((CharCell) list.get(layoutStart)).ch;
				if (ch == ' ' || ch == '\t') {
					break;
				}
			}
		}

		layoutRange(layoutStart, end);
		return start;
	}

	/**
	 * Work happens only for a different font; lineHeight is taken from it only while still 0, so a
	 * line height set by the caller survives font changes.
	 */
	public final void setFont(Sprite newFont) {
		if (font != newFont) {
			font = newFont;

			if (lineHeight == 0) {
				lineHeight = font.height;
			}

			if (!glyphs.isEmpty()) {
				relayout();
			}
		}
	}

	/**
	 * Equal bounds, or either bound past size, give an empty range at 0; otherwise the bounds are
	 * put in order.
	 */
	public final TextRange getSelection(int start, int end) {
		if (start == end) {
			return new TextRange(this, 0, 0);
		}

		ArrayList list = glyphs;
		if (start > list.size() || end > list.size()) {
			return new TextRange(this, 0, 0);
		}

		if (end < start) {
			return new TextRange(this, end, start);
		}
		return new TextRange(this, start, end);
	}

	public final void relayout() {
		layoutRange(0, glyphs.size());
	}

	/**
	 * Places glyphs row by row over a range chosen below, rebuilding x from the alignment and y
	 * from lineHeight. The end index size acts as a sentinel that closes the last row.
	 */
	public final void layoutRange(int s1, int s2) {
		ArrayList list = glyphs;
		if (!list.isEmpty() && font != null) {
			Integer zero = 0;
			int min = Math.min(s1, s2);
			int max = Math.max(s1, s2);
			int size = list.size();
			IntPair pair;
			// pick the range of glyphs whose positions may change
			if (min == 0 && max == size) {
				pair = new IntPair(zero, size);
			} else {
				int lineStart = getPrevLineBreak(min, false);
				int lineEnd = getNextLineBreak(max, false);
				int justify = justifyMode;
				// With justify 0, layout starts at min's row (one row earlier unless alignMode is
				// 0) and runs to the end. Justify 2 runs from 0 to the end of max's row when
				// alignMode is 2, else one row further. Justify 1 and any other value redo
				// everything.
				if (justify != 0) {
					if (justify != 1) {
						if (justify != 2) {
							pair = new IntPair(zero, size);
						} else if (alignMode == 2) {
							pair = new IntPair(zero, lineEnd);
						} else {
							int nextEnd = getNextLineBreak(max, true);
							pair = new IntPair(zero, nextEnd);
						}
					} else {
						pair = new IntPair(zero, size);
					}
				} else if (alignMode == 0) {
					pair = new IntPair(lineStart, size);
				} else {
					int prevStart = getPrevLineBreak(min, true);
					pair = new IntPair(prevStart, size);
				}
			}

			Integer first = pair.first;
			Integer last = pair.second;
			boolean fullFlag = first == 0 && last.intValue() == list.size();
			int start = first;
			// A partial pass takes the existing y of its first glyph as the top of the first row
			// it rewrites.
			int rowTop = fullFlag ? 0 : ((CharCell) list.get(first)).y;
			int lineCount = 0;
			int width = 0;

			// The bound is inclusive so that index size, which has no glyph, closes the final row;
			// its lookup is clamped to the last glyph and its width counts as 0.
			for (int index = first; index <= last.intValue(); index++) {
				boolean isEnd = index >= list.size();

				CharCell glyph = (CharCell) list.get(!isEnd ? index : list.size() - 1);
				int glyphWidth = !isEnd ? getGlyphWidth(glyph) : 0;

				boolean isBreakLine = !isEnd && glyph.ch == '\n';
				// A row ends at a newline, when the glyph would push it past wrapWidth in
				// multi-row text, or at the end.
				boolean isBreakWord = !isEnd && maxLines > 1 && width + glyphWidth > wrapWidth;

				if (isBreakLine || isBreakWord || isEnd) {
					int breakStart;
					int offset;
					findBreak: {
						// word wrap: move the line break back to the last space
						if (isBreakWord && breakMode == 1) {
							// Walking back, offset gathers the widths from the space up to the
							// glyph before index. Those glyphs move to the next row, so the
							// current row's width loses them and the next row starts with them. If
							// no space is found after start, the break stays at index.
							breakStart = index;
							offset = 0;
							for (; breakStart > start; breakStart--) {
								CharCell previousGlyph = (CharCell) list.get(breakStart);
								offset += breakStart < index ? getGlyphWidth(previousGlyph) : 0;
								char ch = previousGlyph.ch;
								if (ch == ' ' || ch == '\n') {
									width -= offset;
									break findBreak;
								}
							}
						}
						breakStart = index;
						offset = 0;
					}

					int align = alignMode;
					if (align != 1) {
						if (align != 2) {
							width = 0;
						}
					} else {
						width /= 2;
					}

					// Each row starts at minus its width, halved when centred: a 60-wide row
					// starts at -30 with alignMode 1, -60 with 2, and 0 otherwise.
					int offsetStart = -width;
					for (; start < breakStart; start++) {
						CharCell cell = (CharCell) list.get(start);
						int dx = getGlyphWidth(cell);
						cell.x = offsetStart;
						cell.y = rowTop;
						offsetStart += dx;
					}

					rowTop += lineHeight;
					lineCount++;
					start = breakStart;
					width = offset;
				}

				if (isEnd) {
					glyphWidth = 0;
				}
				width += glyphWidth;
			}

			int justify = justifyMode;
			// Vertical shifting runs only when the whole list was laid out. With 3 rows of height
			// 12, justify 1 moves rows to -18, -6 and 6, and justify 2 moves them to -36, -24 and
			// -12.
			if (justify != 0 && fullFlag) {
				int shift = lineCount * lineHeight;
				if (justify != 1) {
					if (justify != 2) {
						shift = 0;
					}
				} else {
					shift /= 2;
				}

				for (int i = 0; i < list.size(); i++) {
					((CharCell) list.get(i)).y -= shift;
				}
			}
		}
	}
}
