/*
 * Holds two Integer values as one value-based key: equals compares both components with Integer
 * equality, hashCode mixes them, and toString joins them with a comma.
 */
package app.render;

public final class IntPair {
   public final Integer first;
   public final Integer second;

   @Override
   public final boolean equals(Object o) {
      if(o != null && o instanceof IntPair) {
         IntPair temp = (IntPair)o;
         return this.first.equals(temp.first) && this.second.equals(temp.second);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Integer hashes are their values, so the pair (2, 3) hashes to 2 + 31 * 3 = 95.
      return this.first.hashCode() + 31 * this.second.hashCode();
   }

   @Override
   public final String toString() {
      return this.first + ", " + this.second;
   }

   public IntPair(Integer first, Integer second) {
      this.first = first;
      this.second = second;
   }
}
