/*
 * Holds a compiled regex that matches an underscore followed by one lowercase ASCII letter, such
 * as the "_b" in "a_b". toString returns the pattern's source text.
 */
package app.text;

import java.io.Serializable;
import java.util.regex.Pattern;

public final class SnakeCasePattern implements Serializable {

   public final Pattern pattern;

   public SnakeCasePattern() {
      super();
      Pattern compiled = Pattern.compile("_[a-z]");
      this.pattern = compiled;
   }

   @Override
   public final String toString() {
      String text = this.pattern.toString();
      return text;
   }
}
