// Replacement for the renamed glyph checker interface of the emoji library: decides whether the
// font can draw an emoji. The program only names the type (TaggedDelegate holds one).
package androidx.emoji2.text;

/**
 * Tells whether an emoji can be drawn.
 */
public interface g {
}
