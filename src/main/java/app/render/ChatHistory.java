/*
 * Keeps recent chat lines per chat type in a shared map of lists, newest at index 0 and each list
 * capped at CAPACITY. Every add raises changeCount, which views compare to notice that the history
 * changed.
 */
package app.render;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One chat line, and the lines of every chat type, newest first.
 */
public final class ChatHistory {

   /**
    * Lines of each chat type, keyed by the type.
    */
   public static final HashMap channels = new HashMap();
   /**
    * Lines kept per type; the oldest drops off beyond this.
    */
   public static final int CAPACITY = 100;
   /**
    * Raised on every added line, so views can tell that the history changed.
    */
   public static int changeCount;
   public final int type;
   public final String sender;
   public final String text;
   public final String prefix;

   public ChatHistory(int type, String sender, String text, String prefix) {
      this.type = type;
      this.sender = sender;
      this.text = text;
      this.prefix = prefix;
   }

   /**
    * Puts a line first in the list of its type.
    */
   public static void add(int type, String sender, String text, String prefix) {
      // The int type is boxed to an Integer key, so get and put match on the type's value.
      ArrayList lines = (ArrayList) channels.get(type);
      if (lines == null) {
         lines = new ArrayList();
         channels.put(type, lines);
      }

      lines.add(0, new ChatHistory(type, sender, text, prefix));
      // Inserting at the front leaves the oldest line last. Once 101 lines are held, the one at
      // index 100, the oldest, is removed.
      if (lines.size() > CAPACITY) {
         lines.remove(lines.size() - 1);
      }

      ++changeCount;
   }
}
