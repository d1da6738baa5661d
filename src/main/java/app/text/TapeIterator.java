/*
 * A split iterator: each call to next asks the transform for the next match at or after
 * searchFrom, returns the text before that match and moves past it. When no match is found it
 * returns the rest of the input and stops.
 */
package app.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.ranges.IntRange;

/**
 * Walks a MatcherSequence, giving the ranges of its input that lie between the matches its
 * transform finds. A positive limit caps the number of ranges; the last one runs to the end.
 */
public final class TapeIterator implements Iterator<IntRange> {
   public final MatcherSequence sequence;
   public int start;
   public int searchFrom;
   public int count;
   public boolean done;

   public TapeIterator(MatcherSequence sequence) {
      this.sequence = sequence;
   }

   @Override
   public boolean hasNext() {
      return !this.done;
   }

   @Override
   public IntRange next() {
      if (this.done) {
         throw new NoSuchElementException();
      }
      CharSequence input = this.sequence.input;
      Pair match = null;
      // With limit L, at most L - 1 matches are searched for, giving at most L ranges; with limit
      // 2, "a,b,c" gives 0..0 and then 2..4. The search also stops once searchFrom passes the end
      // of the input.
      if ((this.sequence.limit <= 0 || this.count < this.sequence.limit - 1) && this.searchFrom <= input.length()) {
         match = (Pair)this.sequence.transform.invoke(input, this.searchFrom);
      }
      this.count++;
      // Without a further match, the rest of the input is the last range.
      if (match == null) {
         this.done = true;
         return new IntRange(this.start, input.length() - 1);
      }
      int index = (Integer)match.getFirst();
      int length = (Integer)match.getSecond();
      // IntRange ends are inclusive, hence index - 1; a match at index 0 gives the empty range
      // 0..-1.
      IntRange range = new IntRange(this.start, index - 1);
      this.start = index + length;
      // An empty match moves the search on by one so it cannot match the same place again.
      this.searchFrom = this.start + (length == 0 ? 1 : 0);
      return range;
   }
}
