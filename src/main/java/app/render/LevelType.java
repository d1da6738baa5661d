/*
 * A fixed set of three level constants whose ids 0, 1 and 2 are exposed through Indexed.getId.
 */
package app.render;

public final class LevelType implements Indexed {
   public static final LevelType LOW = new LevelType(0);
   public static final LevelType MEDIUM = new LevelType(1);
   public static final LevelType HIGH = new LevelType(2);
   public final int value;

   public LevelType(int value) {
      this.value = value;
   }

   public static LevelType[] values() {
      // Builds a new array on each call, so a caller that changes it does not affect other
      // callers.
      return new LevelType[]{LOW, MEDIUM, HIGH};
   }

   public final int getId() {
      return this.value;
   }
}
