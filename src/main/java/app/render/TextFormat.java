/*
 * Escapes literal angle brackets in plain text so the font markup parser draws them instead of
 * reading them as tags.
 */
package app.render;

/**
 * Markup helpers for text drawn by the fonts, where tags stand in angle brackets.
 */
public final class TextFormat {

   /**
    * Writes each '<' as the tag <lt> and each '>' as <gt>, so the text shows them literally
    * instead of opening a tag.
    */
   public static String escapeTags(String text) {
      // Sized to the input, and each bracket adds three characters, so "a<b" becomes "a<lt>b" and
      // the builder grows as it needs to.
      StringBuilder out = new StringBuilder(text.length());

      for (int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if (c == '<') {
            out.append("<lt>");
         } else if (c == '>') {
            out.append("<gt>");
         } else {
            out.append(c);
         }
      }

      return out.toString();
   }
}
