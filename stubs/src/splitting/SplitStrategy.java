// Replacement for a renamed text-splitting interface: iterates the parts of a text.
package splitting;

import java.util.Iterator;

import textsplit.TextSplitter;

/**
 * Iterates the parts of a text that a splitter cuts it into.
 */
public interface SplitStrategy {
    Iterator iterateMatches(TextSplitter splitter, CharSequence input);
}
