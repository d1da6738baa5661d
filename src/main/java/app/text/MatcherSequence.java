/*
 * A kotlin Sequence over a character sequence that carries a limit and a ListFunction delimiter
 * finder. Each call to iterator hands this object to a new TapeIterator.
 */
package app.text;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class MatcherSequence implements Sequence {

   public final CharSequence input;
   public final int limit;

   public final ListFunction transform;

   public MatcherSequence(CharSequence input, int limit, ListFunction transform) {
      super();
      this.input = input;
      this.limit = limit;
      this.transform = transform;
   }

   @Override
   public final Iterator iterator() {
      return new TapeIterator(this);
   }
}
