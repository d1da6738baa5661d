/*
 * Times segments with timestamps from Game.timestamp(). stop records the time elapsed since
 * segmentStart, if one is open, and counts each call.
 */
package app.render;

public final class FrameTimer {
   public long segmentStart;
   public long startTime;
   public int count;
   public int frames;
   public long lastElapsed;
   public boolean running;
   public long totalTime;

   public final void stop() {
      // -1 means no open segment, so a second stop keeps lastElapsed and only increments count.
      if (this.segmentStart != -1L) {
         this.lastElapsed = Game.timestamp() - this.segmentStart;
         this.segmentStart = -1L;
      }

      ++this.count;
      this.running = true;
   }

   public final void start() {
      this.startTime = Game.timestamp();
   }

   public final void pause() {
      this.stop();
   }
}
