/*
 * Wraps a fixed int as a HasValue whose value() always returns it; ZERO, ONE and TWO are shared
 * instances for the commonest values.
 */
package client;

public final class FixedValue implements HasValue {
   public static final FixedValue ZERO;
   public static final FixedValue ONE;
   public static final FixedValue TWO;
   public final int value;

   static {
      ZERO = new FixedValue(0);
      ONE = new FixedValue(1);
      TWO = new FixedValue(2);
   }

   public FixedValue(int value) {
      this.value = value;
   }

   @Override
   public final int value() {
      return this.value;
   }
}
