/*
 * Extends NamedNode with a selected index, starting at -1, and row and column counts.
 */
package app.render;

public abstract class SizedNode extends NamedNode {
   public int selected = -1;
   public int rowCount;
   public int colCount;
}
