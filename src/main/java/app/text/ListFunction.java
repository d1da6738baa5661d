package app.text;

import java.util.List;

import kotlin.jvm.functions.Function2;

import kotlin.Pair;
import kotlin.jvm.internal.Lambda;

public final class ListFunction extends Lambda implements Function2 {

   public final List items;

   public ListFunction(final List items) {
      // The 2 matches the two arguments a Function2 takes.
      super(2);
      this.items = items;
   }

   /**
    * Finds the first place at or after the start index where one of the items occurs, and returns
    * that index with the item's length, or null when none occurs.
    */
   @Override
   public Object invoke(Object input, Object start) {
      CharSequence text = (CharSequence)input;
      for (int index = Math.max((Integer)start, 0); index <= text.length(); index++) {
         for (Object item : this.items) {
            String delimiter = (String)item;
            if (index + delimiter.length() <= text.length() && delimiter.contentEquals(text.subSequence(index, index + delimiter.length()))) {
               return new Pair(index, delimiter.length());
            }
         }
      }
      return null;
   }
}
