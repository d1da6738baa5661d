package app.render;

public final class Span {
   /**
    * typeId starts at -1; value and endCycle start at 0.
    */
   public int typeId = -1;
   public int endCycle;
   public int value;
}
