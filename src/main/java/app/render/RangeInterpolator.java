/*
 * Maps the inherited progress value linearly between a pair of start and end fields for each
 * dimension getter, rounding to the nearest int.
 */
package app.render;

/**
 * Interpolates three integer components between start and end values by the progress of {@link Dimensioned}.
 */
public final class RangeInterpolator extends Dimensioned {
   public final int startA;
   public final int startB;
   public final int startC;
   public final int endB;
   public final int endC;
   public final int endA;

   public RangeInterpolator(int startA, int startB, int startC, int endB, int endC, int endA, int rangeStart, int rangeEnd) {
      super(rangeStart, rangeEnd);
      this.startA = startA;
      this.startB = startB;
      this.startC = startC;
      this.endB = endB;
      this.endC = endC;
      this.endA = endA;
   }

   @Override
   public final int getWidth() {
      // Width runs from startC to endA: with value 0.25, startC 0 and endA 100, 0.25 * 100 + 0
      // rounds to 25.
      double progress = this.value;
      int end = this.endA;
      int start = this.startC;
      return (int)Math.round(progress * (double)(end - start) + (double)start);
   }

   /**
    * Height pairs startA with endB, and depth pairs startB with endC, so the constructor's
    * parameter order is not the start/end pairing.
    */
   @Override
   public final int getHeight() {
      double progress = this.value;
      int end = this.endB;
      int start = this.startA;
      return (int)Math.round(progress * (double)(end - start) + (double)start);
   }

   @Override
   public final int getDepth() {
      double progress = this.value;
      int end = this.endC;
      int start = this.startB;
      return (int)Math.round(progress * (double)(end - start) + (double)start);
   }
}
