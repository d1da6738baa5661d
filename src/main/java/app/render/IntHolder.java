/*
 * A linked-list node wrapping a single mutable int value.
 */
package app.render;

public final class IntHolder extends LinkNode
{
   public int value;

   public IntHolder(int value)
   {
      this.value = value;
   }
}
