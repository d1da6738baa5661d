/*
 * Abstract Interpolator subtype whose subclasses must report their width, height and depth.
 */
package app.render;

public abstract class Dimensioned extends Interpolator {
   public abstract int getWidth();

   public abstract int getHeight();

   public abstract int getDepth();

   public Dimensioned(int first, int second) {
      super(first, second);
   }
}
