/*
 * A plain holder of five integer sound parameters, with no behavior.
 */
package app.render;

public final class SoundSettings {

   public int startTick;
   public int endTick;
   public int pitchShift;
   public int gainLevel;
   public int delayTicks;
}
