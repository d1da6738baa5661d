// Replacement for the renamed default glyph checker of the emoji library: the paint and the
// per-thread text buffer that TaggedDelegate.hasEmojiGlyph uses to test an emoji.
package androidx.emoji2.text;

import android.text.TextPaint;

/**
 * The default glyph checker: tests with its own paint.
 */
public class d_2 implements g {
    /** Reused text buffer, one per thread. */
    public static final ThreadLocal b = new ThreadLocal();
    /** The paint whose typeface is tested. */
    public final TextPaint a = new TextPaint();
}
