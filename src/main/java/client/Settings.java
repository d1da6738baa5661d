/*
 * Mutable holder of public settings fields with defaults. Each instance allocates its own 1024-int
 * values array and its own Tracker.
 */
package client;

public final class Settings {
   public int mode = 2;
   public int limit = 512;
   public Owner owner;
   public int[] values = new int[1024];
   public int start;
   public int step = 1;
   public final Tracker tracker = new Tracker();
   public int offset;
   public boolean active = false;
   public int length;
   public boolean enabled = true;
   public int scale = 1;
   public int count;
   public int index;
   public int position;
   public int flags = 0;
   public int width;
   public int height;
}
