/*
 * Labelled option base; subclasses set the kind, defaulting to priority -1 and no tooltip.
 */
package app.render;

public abstract class Option {
   public final String label;

   public Option(String label) {
      this.label = label;
   }

   public int getPriority() {
      return -1;
   }

   public abstract int getKind();

   public String getTooltip() {
      return null;
   }
}
