/*
 * Steps an eased value over a fixed number of ticks. Each advance raises elapsed by one, up to
 * duration, and recomputes value from the chosen easing.
 */
package app.render;

public abstract class Interpolator
{
   public int easing = 0;
   public final int duration;
   public int elapsed;
   public double value = 0.0;

   public Interpolator(int duration, int easing)
   {
      this.duration = duration;
      elapsed = 0;

      // Easing indices outside 0..27 fall back to index 0.
      if (easing < 0 || easing > 27) {
         easing = 0;
      }

      this.easing = easing;
      value = Easing.ease(0, duration, Easing.VALUES[this.easing]);
   }

   public final void advance()
   {
      if (elapsed < duration)
      {
         ++elapsed;
         value = Easing.ease(elapsed, duration, Easing.VALUES[easing]);
      }
   }
}
