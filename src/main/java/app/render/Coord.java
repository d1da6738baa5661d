/*
 * Holds a tile position as three mutable ints, and packs a position into a single int.
 */
package app.render;

/**
 * A tile position: plane 0-3 and world x and y.
 */
public final class Coord {
   public int plane;
   public int x;
   public int y;

   public Coord() {
   }

   public Coord(int plane, int x, int y) {
      this.plane = plane;
      this.x = x;
      this.y = y;
   }

   /**
    * Packs a plane into bits 28-29, x into bits 14-27 and y into bits 0-13.
    */
   public static int pack(int plane, int x, int y) {
      // Example: pack(1, 3200, 3200) puts 1 at bit 28 and 3200 in both 14-bit fields; Game.unpackX
      // reads the x back.
      return plane << 28 | x << 14 | y;
   }
}
