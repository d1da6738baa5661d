package app.render;

/**
 * A font: the advance of each character and the height of a line. Text layouts measure with it.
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
		if (text == null) {
			return 0;
		}

		int width = 0;
		int open = -1;

		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '<') {
				// A second '<' leaves the first unclosed: the characters since it count as text.
				for (int j = open == -1 ? i : open; j < i; ++j) {
					width += this.charWidths[text.charAt(j)];
				}
				open = i;
			} else if (open != -1) {
				if (c == '>') {
					String tag = text.substring(open + 1, i);
					open = -1;
					if (tag.equals("lt")) {
						width += this.charWidths['<'];
					} else if (tag.equals("gt")) {
						width += this.charWidths['>'];
					} else if (tag.startsWith("img=") && iconWidths != null) {
						try {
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
				width += this.charWidths[c];
			}
		}

		if (open != -1) {
			for (int i = open; i < text.length(); ++i) {
				width += this.charWidths[text.charAt(i)];
			}
		}

		return width;
	}

	/**
	 * Returns the box of the characters from index start, length long, when text is drawn centred
	 * on x with its baseline at y. The indexes count the tags too; a line spans height pixels up
	 * from the baseline.
	 */
	public final PooledSlot measureBounds(int start, int length, int x, int y, String text) {
		int left = x - this.stringWidth(text) / 2 + this.stringWidth(text.substring(0, start));
		int width = this.stringWidth(text.substring(start, start + length));
		return new PooledSlot(left, y - this.height, width, this.height);
	}
}
