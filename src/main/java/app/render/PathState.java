/*
 * All buffers are allocated once, at construction; a search fills directions and distances, moves
 * tiles through queueX and queueY, and records endX and endY.
 */
package app.render;

/**
 * Work arrays of one breadth-first route search over a grid centred on the start tile: the
 * direction each tile was reached from, its step count, a ring queue of tiles, and the tile where
 * the search ended.
 */
public final class PathState {
   public final int[][] directions;
   public final int[][] distances;
   public final int[] queueX;
   public final int[] queueY;
   /**
    * Queue indices wrap with this mask; the queue holds bufferMask + 1 tiles.
    */
   public final int bufferMask;
   public int endX;
   public int endY;

   /**
    * queueSize must be a power of two.
    */
   public PathState(int width, int height, int queueSize) {
      this.directions = new int[width][height];
      this.distances = new int[width][height];
      this.queueX = new int[queueSize];
      this.queueY = new int[queueSize];
      // For example, queueSize 4096 gives mask 4095, so index 4096 & 4095 wraps to 0; with a size
      // of 3 the mask is 2, and slot 1 is never used.
      this.bufferMask = queueSize - 1;
   }
}
