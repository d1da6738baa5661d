/*
 * Wraps one string as a list node so it can sit in a linked list.
 */
package app.render;

/**
 * List node wrapping a single String; the string params of definitions are kept in these.
 */
public final class StringHolder extends LinkNode
{
   public String value;

   public StringHolder(String value)
   {
      this.value = value;
   }
}
