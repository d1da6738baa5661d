/*
 * Keeps one PathState that route searches reuse instead of allocating their own.
 */
package app.render;

/**
 * Holds the work arrays that route searches share.
 */
public final class RouteFinder {
   public final PathState[] states;

   /**
    * One 128 by 128 search grid, whose queue can hold every tile of it.
    */
   public RouteFinder() {
      // A queue of 16384 entries is 128 * 128, one per tile.
      this.states = new PathState[]{new PathState(128, 128, 16384)};
   }
}
