/*
 * Registers eight fixed TypeId values in a static array indexed by their id.
 */
package app.render;

public final class TypeId {

   public static final TypeId[] byId;
   public final int id;
   static {
      TypeId[] values = new TypeId[]{new TypeId(14, 0), new TypeId(15, 20), new TypeId(16, -2), new TypeId(18, -2), new TypeId(19, -2), new TypeId(21, 37), new TypeId(27, 0), new TypeId(32, 66)};
      // 33 slots fit the largest id, 32; slots of unlisted ids stay null.
      byId = new TypeId[33];
      int index = 0;

      for(int length = values.length; index < length; ++index) {
         TypeId value = values[index];
         byId[value.id] = value;
      }

   }

   public TypeId(int id, int extra) {
      this.id = id;
   }
}
