/*
 * Stores width, height and two int arrays. The arrays are kept as the same references passed in,
 * so changes made by the caller stay visible.
 */
package client;

public final class ShapeNode extends CacheNode {
   public final int width;
   public final int height;
   public final int[] offsets;
   public final int[] lengths;

   public ShapeNode(int width, int height, int[] offsets, int[] lengths) {
      super();
      this.width = width;
      this.height = height;
      this.offsets = offsets;
      this.lengths = lengths;
   }
}
