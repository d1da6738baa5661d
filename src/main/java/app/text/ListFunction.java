package app.text;

import java.util.List;

import kotlin.jvm.functions.Function2;

import app.runtime.LambdaBase;

public final class ListFunction extends LambdaBase implements Function2 {

   public final List items;

   public ListFunction(final List items) {
      // The 2 matches the two arguments a Function2 takes.
      super(2);
      this.items = items;
   }
}
