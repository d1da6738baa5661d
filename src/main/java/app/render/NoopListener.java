/*
 * An event listener whose getValue always returns 0.
 */
package app.render;

import java.util.EventListener;

public final class NoopListener
   implements EventListener {

   public final synchronized int getValue() {
      return 0;
   }
}
