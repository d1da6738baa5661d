// Replacement for a renamed library helper: a fixed set of ints.
package util;

import java.util.Arrays;

/**
 * Fixed set of int values, made once and only asked whether it holds a value.
 */
public final class IntSet {
   private final int[] values;

   private IntSet(int[] values) {
      this.values = values;
   }

   /** Returns a set of the given values. */
   public static IntSet of(int... values) {
      int[] sorted = values.clone();
      Arrays.sort(sorted);
      return new IntSet(sorted);
   }

   /** Tells whether value is one of the set's values. */
   public boolean contains(int value) {
      return Arrays.binarySearch(this.values, value) >= 0;
   }
}
