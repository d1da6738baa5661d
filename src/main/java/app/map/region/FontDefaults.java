/*
 * Per-instance Easing choices and widths; the three static defaults chain to Easing.NONE, so every
 * Easing field starts as NONE and both widths start at 300.
 */
package app.map.region;

import app.render.Easing;

public final class FontDefaults {

	public static final Easing defaultFont = Easing.NONE;
	public static final Easing boldFont = FontDefaults.defaultFont;
	public static final Easing italicFont = FontDefaults.boldFont;

	public Easing primaryFont = FontDefaults.boldFont;
	public int primaryWidth = 300;
	public Easing secondaryFont = FontDefaults.italicFont;
	public int secondaryWidth = 300;
	public Easing tertiaryFont = FontDefaults.defaultFont;

}
