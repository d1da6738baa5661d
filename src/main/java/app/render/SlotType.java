/*
 * Four shared constants whose index and code are equal, zero to three. getId returns the code, not
 * the index, so other instances may differ.
 */
package app.render;

public final class SlotType implements Indexed {
   public static final SlotType ZERO = new SlotType(0, 0);
   public static final SlotType ONE = new SlotType(1, 1);
   public static final SlotType TWO = new SlotType(2, 2);
   public static final SlotType THREE = new SlotType(3, 3);

   public final int index;
   public final int code;

   public SlotType(int index, int code) {
      super();
      this.index = index;
      this.code = code;
   }

   @Override
   public final int getId() {
      return this.code;
   }
}
