/*
 * Polls three GameStateListener values every 50 ms on its own thread and stores up to 500 readings
 * with timestamps. Clearing running ends the loop. Readers should hold lock while reading count
 * and the arrays.
 */
package app.render;

public final class SampleRecorder implements Runnable {

   public boolean running = true;
   public final Object lock = new Object();
   public int count = 0;
   public final int[] readingsA = new int[500];
   public final int[] readingsB = new int[500];
   public final long[] timestamps = new long[500];


   @Override
   public final void run() {
      while(this.running) {
         synchronized(this.lock) {
            // After 500 samples the loop keeps sleeping but records nothing more.
            if(this.count < 500) {
               this.readingsA[this.count] = GameStateListener.stateB;
               this.readingsB[this.count] = GameStateListener.stateC;
               this.timestamps[this.count] = GameStateListener.stateTime;
               ++this.count;
            }
         }

         FrameLimiter.sleepMillis(50L);
      }
   }
}
