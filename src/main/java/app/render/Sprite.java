package app.render;

/**
 * A font: the advance of each character and the height of a line. Text layouts measure with it.
 */
public final class Sprite {

	/** Advance in pixels of each character, indexed by the character; 0 for one the font lacks. */
	public int[] charWidths;
	/** Height of one line of text in pixels. */
	public int height;
}
