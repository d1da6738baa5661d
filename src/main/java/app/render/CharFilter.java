/*
 * Declares predicates that accept or reject an int code, an int value, or a char.
 */
package app.render;

public interface CharFilter
{
   boolean acceptsCode(int code);

   boolean acceptsValue(int value);

   boolean acceptsChar(char c);
}
