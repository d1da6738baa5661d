/*
 * An Interpolator that also carries fixed start and end values alongside its timing.
 */
package app.render;

public final class EnvelopeSegment extends Interpolator
{
   public final int startValue;
   public final int endValue;

   public EnvelopeSegment(int startValue, int endValue, int duration, int easing)
   {
      super(duration, easing);
      this.startValue = startValue;
      this.endValue = endValue;
   }
}
