/*
 * Measures and draws tagged text. stringWidth and drawWithOffsets walk a string with the same tag
 * rules, so measured widths match drawn advances. Drawing goes from drawText or a variant, through
 * drawWithOffsets and drawChar, to drawGlyph, which blends each inked glyph pixel into
 * Rasterizer2D.pixels inside its clip. Colour, shadow and alpha are static, so setColours must run
 * before a draw, and tags change them for the rest of that text. splitLines and drawTextWrapped
 * add wrapping on top.
 */
package app.render;

/**
 * A font: the advance and glyph image of each character and the height of a line. Text layouts
 * measure with it, and it draws text into Rasterizer2D's raster.
 */
public final class Sprite extends LinkedNode2 {

	/** Advance in pixels of each character, indexed by the character; 0 for one the font lacks. */
	public int[] charWidths;
	/** Height of one line of text in pixels. */
	public int height;

	/** Widths of the icons that <img=n> tags put into text, by n; null while none are loaded. */
	public static int[] iconWidths;

	/**
	 * Returns the width of text in pixels. Tags in angle brackets take no width, except <lt> and
	 * <gt>, which stand for '<' and '>', and <img=n>, which takes the width of icon n. An
	 * unclosed '<' and what follows it count as plain characters.
	 */
	public final int stringWidth(String text) {
		// Null measures as zero width.
		if (text == null) {
			return 0;
		}

		int width = 0;
		// Index of the '<' of the tag being read, or -1 outside a tag.
		int open = -1;

		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '<') {
				// A second '<' leaves the first unclosed: the characters since it count as text.
				for (int j = open == -1 ? i : open; j < i; ++j) {
					width += this.advance(text.charAt(j));
				}
				// Example: in "a<b<c>", the second '<' adds the widths of '<' and 'b', then "<c>"
				// is read as a tag.
				open = i;
			} else if (open != -1) {
				if (c == '>') {
					// The tag text is what lies between the brackets, so "<col=ff>" gives
					// "col=ff", which takes no width here.
					String tag = text.substring(open + 1, i);
					open = -1;
					if (tag.equals("lt")) {
						width += this.charWidths['<'];
					} else if (tag.equals("gt")) {
						width += this.charWidths['>'];
					} else if (tag.startsWith("img=") && iconWidths != null) {
						try {
							// An icon index out of range adds nothing.
							int index = Integer.parseInt(tag.substring(4));
							if (index >= 0 && index < iconWidths.length) {
								width += iconWidths[index];
							}
						} catch (NumberFormatException e) {
							// A malformed icon tag takes no width, as other unknown tags.
						}
					}
				}
			} else {
				width += this.advance(c);
			}
		}

		// A '<' that is never closed measures as plain text: "ab<c" counts all four characters.
		if (open != -1) {
			for (int i = open; i < text.length(); ++i) {
				width += this.advance(text.charAt(i));
			}
		}

		return width;
	}

	/** Advance of character c; one outside the one-byte set measures as '?', as drawChar draws it. */
	final int advance(char c) {
		// Characters from 256 up take the width of '?', matching what drawChar draws.
		return this.charWidths[c < 256 ? c : '?'];
	}

	/**
	 * Returns the box of the characters from index start, length long, when text is drawn centred
	 * on x with its baseline at y. The indexes count the tags too; a line spans height pixels up
	 * from the baseline.
	 */
	public final PooledSlot measureBounds(int start, int length, int x, int y, String text) {
		// Centred start plus the prefix width: text 100 wide centred on x 200 with a 30-pixel
		// prefix gives left 180.
		int left = x - this.stringWidth(text) / 2 + this.stringWidth(text.substring(0, start));
		int width = this.stringWidth(text.substring(start, start + length));
		// The box spans from one line height above the baseline down to the baseline.
		return new PooledSlot(left, y - this.height, width, this.height);
	}

	/** Pixels the tallest glyph reaches above the baseline, and the deepest reaches below it. */
	public int ascent;
	public int descent;
	/** Glyph images by character, one byte a pixel, non-zero where the glyph is inked; null for a blank one. */
	public byte[][] glyphPixels;
	public int[] glyphWidths;
	public int[] glyphHeights;
	/** Where each glyph image sits: x from the pen position, y from the top of the line. */
	public int[] glyphOffsetsX;
	public int[] glyphOffsetsY;

	/** Colour and shadow of the text being drawn; a shadow of -1 draws none. Tags change them while drawing. */
	public static int textColor = 0;
	public static int shadowColor = -1;
	public static int defaultColor = 0;
	public static int defaultShadow = -1;
	/** Opacity of the text being drawn, 0 to 256; 256 draws it solid. */
	public static int textAlpha = 256;
	/** Scratch array that line splitting writes into when the caller only wants the count. */
	public static final String[] WRAP_MODE = new String[100];

	/**
	 * Builds a font from its glyph frames (one per character code, as Game.loadFrame leaves them)
	 * and its metrics: 256 advances of one byte, then the line height, the baseline's distance from
	 * the top of a line. The metrics layout is inferred from the callers.
	 */
	public Sprite(byte[] metrics, int[] offsetsX, int[] offsetsY, int[] widths, int[] heights, byte[][] pixels) {
		// metrics needs at least 257 bytes: 256 advances, then the line height at index 256.
		this.charWidths = new int[256];
		for (int c = 0; c < 256; ++c) {
			this.charWidths[c] = metrics[c] & 255;
		}
		this.height = metrics[256] & 255;
		// Characters past the given frames keep a null glyph and zero size, so they draw nothing.
		int count = Math.min(256, pixels.length);
		this.glyphPixels = new byte[256][];
		this.glyphWidths = new int[256];
		this.glyphHeights = new int[256];
		this.glyphOffsetsX = new int[256];
		this.glyphOffsetsY = new int[256];
		for (int c = 0; c < count; ++c) {
			this.glyphPixels[c] = pixels[c];
			this.glyphWidths[c] = widths[c];
			this.glyphHeights[c] = heights[c];
			this.glyphOffsetsX[c] = offsetsX[c];
			this.glyphOffsetsY[c] = offsetsY[c];
			if (widths[c] > 0 && heights[c] > 0) {
				// Only inked glyphs count. With line height 12, a glyph at y offset 2 and height
				// 12 gives ascent 10 and descent 2.
				this.ascent = Math.max(this.ascent, this.height - offsetsY[c]);
				this.descent = Math.max(this.descent, offsetsY[c] + heights[c] - this.height);
			}
		}
	}

	/**
	 * Leaves every table null, so charWidths must be set before stringWidth or drawChar is called.
	 */
	public Sprite() {
	}

	/** Sets the colour and shadow that the next text starts with. */
	public static void setColours(int color, int shadow) {
		// The defaults are what </col> and </shad> return to, and alpha goes back to solid.
		textColor = defaultColor = color;
		shadowColor = defaultShadow = shadow;
		textAlpha = 256;
	}

	/** Returns colors stretched or cut to length entries; added entries repeat the last colour. */
	public static int[] resizeColours(int[] colors, int length) {
		int[] resized = new int[length];
		for (int i = 0; i < length; ++i) {
			// Example: two colours stretched to four repeat the second; an empty array gives all
			// zeros.
			resized[i] = colors.length == 0 ? 0 : colors[Math.min(i, colors.length - 1)];
		}
		return resized;
	}

	/** Draws text from x with its baseline at y; tags in it may change the colour and shadow. */
	public final void drawText(int x, int y, int color, int shadow, String text) {
		if (text != null) {
			setColours(color, shadow);
			this.drawWithOffsets(text, x, y, null, null, null);
		}
	}

	/** Draws text centred on x with its baseline at y. */
	public final void drawTextCentered(int x, int y, int color, int shadow, String text) {
		if (text != null) {
			setColours(color, shadow);
			// Centres by half the measured width, in which tags take no room.
			this.drawWithOffsets(text, x - this.stringWidth(text) / 2, y, null, null, null);
		}
	}

	/** Draws text centred on x with a black shadow, character i in colors[i] when colors is given. */
	public final void drawCentered(String text, int x, int y, int color, int[] colors) {
		if (text != null) {
			// Shadow 0 is black; -1 would mean no shadow.
			setColours(color, 0);
			this.drawWithOffsets(text, x - this.stringWidth(text) / 2, y, colors, null, null);
		}
	}

	/**
	 * Draws text from x at baseline y in the current colour and shadow. Character i (counting tags
	 * too) moves by xOffsets[i] and yOffsets[i] and takes colors[i] when those arrays are given.
	 * Tags: <col=rrggbb> and </col>, <shad=rrggbb> and </shad>, <lt>, <gt>, and <img=n>, which
	 * leaves the width of icon n. Other tags are skipped.
	 */
	public final void drawWithOffsets(String text, int x, int y, int[] colors, int[] xOffsets, int[] yOffsets) {
		int open = -1;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '<') {
				// A second '<' leaves the first unclosed, as stringWidth counts it.
				for (int j = open == -1 ? i : open; j < i; ++j) {
					x += this.drawChar(text.charAt(j), j, x, y, colors, xOffsets, yOffsets);
				}
				open = i;
			} else if (open != -1) {
				if (c == '>') {
					String tag = text.substring(open + 1, i);
					// <lt> and <gt> take the offsets and colour of their '<' index.
					int at = open;
					open = -1;
					if (tag.equals("lt")) {
						x += this.drawChar('<', at, x, y, colors, xOffsets, yOffsets);
					} else if (tag.equals("gt")) {
						x += this.drawChar('>', at, x, y, colors, xOffsets, yOffsets);
					} else if (tag.startsWith("col=")) {
						// A bad hex value keeps the current colour.
						textColor = parseColour(tag.substring(4), textColor);
					} else if (tag.equals("/col")) {
						// Closing tags restore the colour setColours last set, not a colour from
						// an earlier tag.
						textColor = defaultColor;
					} else if (tag.startsWith("shad=")) {
						shadowColor = parseColour(tag.substring(5), shadowColor);
					} else if (tag.equals("/shad")) {
						shadowColor = defaultShadow;
					} else if (tag.startsWith("img=") && iconWidths != null) {
						try {
							int index = Integer.parseInt(tag.substring(4));
							if (index >= 0 && index < iconWidths.length) {
								// Only the icon's width is skipped; no icon is drawn here.
								x += iconWidths[index];
							}
						} catch (NumberFormatException e) {
							// A malformed icon tag takes no width, as in stringWidth.
						}
					}
				}
			} else {
				x += this.drawChar(c, i, x, y, colors, xOffsets, yOffsets);
			}
		}

		if (open != -1) {
			for (int i = open; i < text.length(); ++i) {
				// An unclosed '<' and the text after it are drawn as plain characters, as
				// stringWidth counts them.
				x += this.drawChar(text.charAt(i), i, x, y, colors, xOffsets, yOffsets);
			}
		}
	}

	/** Returns the hex colour of a tag, or fallback when it is no number. */
	public static int parseColour(String hex, int fallback) {
		try {
			// Plain RGB hex without alpha: "ff0000" gives 0xFF0000.
			return Integer.parseInt(hex, 16);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Draws character c, index i of its text, with the shadow first, and returns its advance. */
	public final int drawChar(char c, int i, int x, int y, int[] colors, int[] xOffsets, int[] yOffsets) {
		// The font holds the one-byte character set; another character draws as '?'.
		int code = c < 256 ? c : '?';
		// Offsets and colours apply only when their array reaches index i; beyond that, the plain
		// position and textColor are used.
		int drawX = x + (xOffsets != null && i < xOffsets.length ? xOffsets[i] : 0);
		int drawY = y + (yOffsets != null && i < yOffsets.length ? yOffsets[i] : 0);
		int color = colors != null && i < colors.length ? colors[i] : textColor;
		// The shadow is drawn one pixel down and right first, so the glyph covers it.
		if (shadowColor != -1) {
			this.drawGlyph(code, drawX + 1, drawY + 1, shadowColor, textAlpha);
		}
		this.drawGlyph(code, drawX, drawY, color, textAlpha);
		// The advance ignores the offsets, so an offset shifts one glyph without moving those
		// after it.
		return this.charWidths[code];
	}

	/** Draws the glyph of code with the pen at x and the baseline at y, blended by alpha (256 solid). */
	public final void drawGlyph(int code, int x, int y, int color, int alpha) {
		byte[] glyph = this.glyphPixels == null ? null : this.glyphPixels[code];
		if (glyph == null) {
			return;
		}
		int left = x + this.glyphOffsetsX[code];
		// Glyph offsets count from the line's top, one font height above the baseline.
		int top = y - this.height + this.glyphOffsetsY[code];
		int w = this.glyphWidths[code];
		int h = this.glyphHeights[code];
		int rgb = color & 0xFFFFFF;
		for (int row = 0; row < h; ++row) {
			int py = top + row;
			if (py < Rasterizer2D.clipMinY || py >= Rasterizer2D.clipMaxY) {
				continue;
			}
			for (int col = 0; col < w; ++col) {
				int px = left + col;
				// Pixels outside the clip and uninked pixels are skipped one by one.
				if (px < Rasterizer2D.clipMinX || px >= Rasterizer2D.clipMaxX || glyph[row * w + col] == 0) {
					continue;
				}
				int index = px + py * Rasterizer2D.width;
				if (alpha >= 256) {
					// Solid drawing overwrites the pixel and forces it opaque.
					Rasterizer2D.pixels[index] = rgb | 0xFF000000;
				} else {
					int under = Rasterizer2D.pixels[index];
					// Red and blue sit 16 bits apart, so they blend together in one multiply, and
					// green blends separately; alpha 128 averages text and background.
					int rb = ((rgb & 0xFF00FF) * alpha + (under & 0xFF00FF) * (256 - alpha)) >> 8 & 0xFF00FF;
					int g = ((rgb & 0xFF00) * alpha + (under & 0xFF00) * (256 - alpha)) >> 8 & 0xFF00;
					Rasterizer2D.pixels[index] = rb | g | 0xFF000000;
				}
			}
		}
	}

	/**
	 * Draws the glyphs of range where the layout put them, offset by x and y, without tags. A
	 * layout in password mode 2 shows every glyph as '*', another non-zero mode every glyph but
	 * its last, as TextRange.measureCursor measures them.
	 */
	public final void drawRange(TextRange range, int x, int y, int color, int shadow) {
		TextLayout2 layout = (TextLayout2) range.source;
		textColor = color;
		shadowColor = shadow;
		textAlpha = 256;
		// The last glyph of the whole layout is the only one that non-2 password modes leave
		// visible, and only if it falls inside the range.
		Object last = layout.glyphs.isEmpty() ? null : layout.glyphs.get(layout.glyphs.size() - 1);
		for (int i = range.start; i < range.end; ++i) {
			CharCell cell = layout.getGlyph(i);
			char c = cell.ch;
			if (layout.passwordMode == 2 || layout.passwordMode != 0 && cell != last) {
				c = '*';
			}
			// Index 0 with no offset or colour arrays, so each glyph is drawn at its layout cell
			// in textColor.
			this.drawChar(c, 0, cell.x + x, cell.y + y, null, null, null);
		}
	}

	/**
	 * Splits text into lines at <br> tags and, when widths is given, before the word that would
	 * pass widths[n] pixels on line n (the last entry serves the lines after it). Writes the lines
	 * into lines while it has room and returns how many there are.
	 */
	public final int splitLines(String text, int[] widths, String[] lines) {
		if (text == null) {
			return 0;
		}
		int count = 0;
		// The -1 limit keeps empty parts, so "a<br>" makes two lines, the second empty.
		for (String part : text.split("<br>", -1)) {
			String line = "";
			for (String word : part.split(" ", -1)) {
				String joined = line.isEmpty() ? word : line + " " + word;
				int max = widths == null ? Integer.MAX_VALUE : widths[Math.min(count, widths.length - 1)];
				// A line's first word is never moved, so a word wider than max still gets a line
				// of its own.
				if (!line.isEmpty() && this.stringWidth(joined) > max) {
					if (lines != null && count < lines.length) {
						lines[count] = line;
					}
					// count grows even when lines is full or null, which lets a caller size the
					// array first.
					count++;
					line = word;
				} else {
					line = joined;
				}
			}
			if (lines != null && count < lines.length) {
				lines[count] = line;
			}
			count++;
		}
		return count;
	}

	/**
	 * Draws text wrapped to width inside the box at x, y of width by height. xAlign and yAlign
	 * place the lines: 0 left or top, 1 centre, 2 right or bottom. lineHeight is the baseline
	 * step, 0 for the font's height; alpha 256 or more draws solid.
	 */
	public final void drawTextWrapped(String text, int x, int y, int width, int height, int color, int shadow, int alpha, int xAlign, int yAlign, int lineHeight) {
		if (text == null) {
			return;
		}
		int step = lineHeight == 0 ? this.height : lineHeight;
		// Two passes: the first counts the lines to size the array, and the second fills it.
		String[] lines = new String[this.splitLines(text, new int[] {width}, null)];
		this.splitLines(text, new int[] {width}, lines);
		setColours(color, shadow);
		textAlpha = Math.min(alpha, 256);
		// Block height example: 3 lines with step 12 and height 12 give 36; centring in a
		// 100-pixel box moves the first baseline down 32.
		int block = (lines.length - 1) * step + this.height;
		// The first baseline sits one font height below the top of the box.
		int baseline = y + this.height;
		if (yAlign == 1) {
			baseline += (height - block) / 2;
		} else if (yAlign == 2) {
			baseline += height - block;
		}
		for (String line : lines) {
			int lineX = x;
			if (xAlign == 1) {
				lineX += (width - this.stringWidth(line)) / 2;
			} else if (xAlign == 2) {
				lineX += width - this.stringWidth(line);
			}
			// Each line starts in the colour the previous one ended with, as a tag may span lines.
			this.drawWithOffsets(line, lineX, baseline, null, null, null);
			baseline += step;
		}
		// Alpha is reset so that later text draws solid again.
		textAlpha = 256;
	}
}
