/*
 * Describes a span of glyphs from start up to but not including end in a TextLayout2 held as
 * source. It can read back the span's characters or the pixel position just after its last glyph.
 */
package app.render;

public final class TextRange
{

	public Object source;
	public int start;
	public int end;

	public TextRange() {
		this.start = this.end = 0;
	}

	public String getText() {
		int from = this.start;
		int to = this.end;
		if (this.isEmpty()) {
			return "";
		} else {
			// start must not exceed end, because a negative capacity makes the StringBuilder
			// constructor throw.
			StringBuilder builder = new StringBuilder(to - from);

			for(int index = from; index < to; ++index) {
				char ch = ((TextLayout2)this.source).getGlyph(index).ch;
				builder.append(ch);
			}

			return builder.toString();
		}
	}

	public IntPair measureCursor() {
		int to = this.end;
		TextLayout2 layout = (TextLayout2)this.source;
		if (this.isEmpty()) {
			return new IntPair(0, 0);
		} else {
			CharCell cell = layout.getGlyph(to - 1);
			int x = cell.x;
			int width;
			// The width added after the last glyph is 0 after a newline. It is an asterisk's width
			// in passwordMode 2, or in any other nonzero mode for every glyph but the layout's
			// final one. Otherwise it is the glyph's advance, with a zero advance replaced by one
			// space width, or three for a tab, so a space width of 4 gives 12.
			if (!this.isEmpty() && (layout.getGlyph(to - 1)).ch != '\n') {
				if (layout.passwordMode != 2) {
					if (layout.passwordMode != 0 && (layout.glyphs.isEmpty() ? null : layout.glyphs.get(layout.glyphs.size() - 1)) != layout.getGlyph(to - 1)) {
						width = layout.font.charWidths['*'];
					} else {
						width = layout.font.advance((layout.getGlyph(to - 1)).ch);
						if (width == 0) {
							if ((layout.getGlyph(to - 1)).ch == '\t') {
								width = layout.font.charWidths[' '] * 3;
							} else {
								width = layout.font.charWidths[' '];
							}
						}
					}
				} else {
					width = layout.font.charWidths['*'];
				}
			} else {
				width = 0;
			}

			return new IntPair(x + width, cell.y);
		}
	}

	public boolean isEmpty() {
		return this.end == this.start;
	}

	public TextRange(TextLayout2 editState, int startCursor, int endCursor) {
		this.source = editState;
		this.start = startCursor;
		this.end = endCursor;
	}

}
