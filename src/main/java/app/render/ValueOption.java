/*
 * Option whose priority is fixed at construction and whose kind is always 0.
 */
package app.render;

public final class ValueOption extends Option {
   public final int priority;

   public ValueOption(String label, int priority) {
      super(label);
      this.priority = priority;
   }

   @Override
   public final int getPriority() {
      return this.priority;
   }

   @Override
   public final int getKind() {
      return 0;
   }
}
