/*
 * Wraps an int so it can serve as an Indexed item whose id is that int, with shared instances for
 * 0 through 4.
 */
package app.render;

public final class Level implements Indexed {
   public static final Level LEVEL_0 = new Level(0);
   public static final Level LEVEL_1 = new Level(1);
   public static final Level LEVEL_2 = new Level(2);
   public static final Level LEVEL_3 = new Level(3);
   public static final Level LEVEL_4 = new Level(4);
   public final int value;

   @Override
   public final int getId() {
      return this.value;
   }

   public Level(int value) {
      this.value = value;
   }
}
