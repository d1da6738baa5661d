/*
 * Defines four fixed render modes, each with an id and four numeric limits, plus static bit tests
 * on a flag word. The upper and lower tests build a mask from three choices, and the lower test
 * uses each upper bit shifted right by one.
 */
package app.render;

public final class RenderMode implements Indexed {
   public static final RenderMode NONE = new RenderMode(0, 0, 0, 0, 0);
   public static final RenderMode FULL = new RenderMode(1, 507, 507, 507, 507);
   public static final RenderMode PARTIAL = new RenderMode(2, 338, 338, 338, 507);
   public static final RenderMode LOW = new RenderMode(3, 499, 499, 499, 507);
   public final int id;
   public final int widthLimit;
   public final int heightLimit;
   public final int depthLimit;
   public final int maxLimit;

   public RenderMode(int id, int widthLimit, int heightLimit, int depthLimit, int maxLimit) {
      this.id = id;
      this.widthLimit = widthLimit;
      this.heightLimit = heightLimit;
      this.depthLimit = depthLimit;
      this.maxLimit = maxLimit;
   }

   /**
    * Builds the mask from 16 or 64, optionally 2, and optionally 256. For example, flags 0x50 with
    * alternate false gives mask 64, which matches.
    */
   public static boolean matchesUpper(int flags, boolean alternate, boolean includeLow, boolean includeHigh) {
      int primaryBit = alternate ? 16 : 64;
      int lowBit = includeLow ? 2 : 0;
      int highBit = includeHigh ? 256 : 0;
      int mask = primaryBit | lowBit | highBit;
      return (flags & mask) != 0;
   }

   /**
    * Mirrors matchesUpper with every bit halved: 8 or 32, then 1, then 128.
    */
   public static boolean matchesLower(int flags, boolean alternate, boolean includeLow, boolean includeHigh) {
      int primaryBit = alternate ? 8 : 32;
      int lowBit = includeLow ? 1 : 0;
      int highBit = includeHigh ? 128 : 0;
      int mask = primaryBit | lowBit | highBit;
      return (flags & mask) != 0;
   }

   public static RenderMode[] values() {
      // A new array is returned on each call, in id order 0 to 3.
      return new RenderMode[]{NONE, FULL, PARTIAL, LOW};
   }

   @Override
   public final int getId() {
      return this.id;
   }
}
