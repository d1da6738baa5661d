// Replacement for the renamed support-library paint helper with the glyph test the program calls.
package graphics;

import android.text.TextPaint;

/**
 * Glyph tests on a paint.
 */
public final class Glyphs {

    private Glyphs() {
    }

    /**
     * Whether the paint's typeface can draw text as one glyph (or one cluster).
     */
    public static boolean hasGlyph(TextPaint paint, String text) {
        // Calls Paint.hasGlyph on every API level, unlike PaintCompat, which measures the text
        // instead below API 23.
        return paint.hasGlyph(text);
    }
}
