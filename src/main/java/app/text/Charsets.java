/*
 * Exposes the UTF-8 charset as a shared constant, resolved once when the class is first
 * initialized.
 */
package app.text;

import java.nio.charset.Charset;

public abstract class Charsets {

   public static final Charset UTF8;

   static {
      // Every Java platform must support UTF-8, so this lookup does not throw.
      Charset charset = Charset.forName("UTF-8");
      UTF8 = charset;
      charset = Charset.forName("UTF-16");
      charset = Charset.forName("UTF-16BE");
      charset = Charset.forName("UTF-16LE");
      charset = Charset.forName("US-ASCII");
      charset = Charset.forName("ISO-8859-1");
   }
}
