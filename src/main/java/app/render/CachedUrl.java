/*
 * Pairs a fixed URL with volatile data bytes and a version that starts at -1.
 */
package app.render;

import java.net.URL;

public final class CachedUrl {
   public final URL url;
   public volatile byte[] data;
   public volatile int version;

   public CachedUrl(URL url) {
      this.version = -1;
      this.url = url;
   }
}
