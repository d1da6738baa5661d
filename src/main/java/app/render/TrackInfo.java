/*
 * LinkNode holding one track's tick range, volume, pan, instrument ids and flags, with no
 * behaviour.
 */
package app.render;

public final class TrackInfo extends LinkNode {
   public boolean looping;
   public int startTick;
   public int endTick;
   public boolean muted;
   public int volume;
   public int pan;
   public int[] instrumentIds;
   public boolean enabled;
   public int mode;
   public int rate;
}
