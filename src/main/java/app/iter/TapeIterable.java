/*
 * Wraps a MatcherSequence so it can feed a for-each loop; each iterator() call builds a fresh
 * TapeIterator over the same tape.
 */
package app.iter;

import app.text.MatcherSequence;
import app.text.TapeIterator;

import java.util.Iterator;

public final class TapeIterable implements Iterable {
    public final MatcherSequence tape;

    public TapeIterable(MatcherSequence tape) {
        this.tape = tape;
    }

    @Override
    public final Iterator iterator() {
        return new TapeIterator(this.tape);
    }
}
