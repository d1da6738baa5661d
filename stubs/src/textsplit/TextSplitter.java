// Replacement for a renamed text-splitting type: the separator a text is split at.
package textsplit;

/**
 * Splits text at one separator character, optionally dropping empty parts.
 */
public final class TextSplitter {
    public final char separator;
    public final boolean omitEmpty;

    public TextSplitter(char separator, boolean omitEmpty) {
        this.separator = separator;
        this.omitEmpty = omitEmpty;
    }
}
