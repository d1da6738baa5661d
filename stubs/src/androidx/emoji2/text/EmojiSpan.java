// Replacement for the emoji library's span class: the span that stands for one emoji in a text.
// The program only looks such spans up by type.
package androidx.emoji2.text;

import android.text.style.ReplacementSpan;

/**
 * A span drawing one emoji in place of its characters.
 */
public abstract class EmojiSpan extends ReplacementSpan {
}
