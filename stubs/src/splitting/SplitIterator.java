// Replacement for a renamed text-splitting iterator: walks the parts of a text between separators.
package splitting;

import java.util.Iterator;
import java.util.NoSuchElementException;

import textsplit.TextSplitter;

/**
 * Returns the parts of input between the splitter's separators, starting at offset.
 */
public final class SplitIterator implements Iterator<String> {
    public final SplitStrategy strategy;
    public final TextSplitter splitter;
    public final CharSequence input;
    private int offset;
    private String pending;

    public SplitIterator(SplitStrategy strategy, TextSplitter splitter, CharSequence input, int offset) {
        this.strategy = strategy;
        this.splitter = splitter;
        this.input = input;
        this.offset = offset;
    }

    /** Finds the next part, skipping empty ones when the splitter omits them. */
    private String advance() {
        while (offset <= input.length()) {
            int end = offset;
            while (end < input.length() && input.charAt(end) != splitter.separator) {
                end++;
            }
            String part = input.subSequence(offset, end).toString();
            // offset passes the end after the last part, so the loop then stops.
            offset = end + 1;
            if (!splitter.omitEmpty || !part.isEmpty()) {
                return part;
            }
        }
        return null;
    }

    @Override
    public boolean hasNext() {
        if (pending == null) {
            pending = advance();
        }
        return pending != null;
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        String part = pending;
        pending = null;
        return part;
    }
}
