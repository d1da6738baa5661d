package app.render;

public final class Span {
   /**
    * index starts at -1; start and end start at 0.
    */
   public int index = -1;
   public int end;
   public int start;
}
