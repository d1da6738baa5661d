/*
 * Keeps a playback position and an amplitude from 0 to 16384, and derives left and right offsets
 * from them with square-root curves. create builds an envelope for a source that has samples.
 * setPositionAndAmplitude replaces both values. Every update recomputes the offsets.
 */
package app.render;

public final class SoundEnvelope extends AbstractNode {

   public int position;
   public int amplitude;
   public int fixedOffset;
   public int leftOffset;
   public int rightOffset;
   public int tickCounter;


   public static SoundEnvelope create(SoundSource source, int position) {
      short[] samples = source.samples;
      if (samples != null && 0 != samples.length) {
         long scaledRate = source.sampleRate * 256L * 100 / (Game.sampleRate * 100);
         SoundEnvelope envelope = new SoundEnvelope();
         // Position is stored in units of 1/64; getSampleIndex divides back with rounding.
         envelope.position = position << 6;
         envelope.amplitude = 8192;
         envelope.computeOffsets();
         return envelope;
      } else {
         return null;
      }
   }

   public synchronized int getSampleIndex() {
      int index;
      if (this.position == Integer.MIN_VALUE) {
         index = 0;
      } else {
         // Adds 32 before shifting right by 6 to round to the nearest index: 95 gives 1 and 96
         // gives 2.
         int low = (this.position + 32) >> 6;
         index = low;
      }

      return index;
   }

   public synchronized void setSpeed(int nixSpeed) {
   }

   public synchronized int getAmplitude() {
      // Any negative amplitude is reported as -1.
      return this.amplitude < 0?-1:this.amplitude;
   }

   public synchronized void setPositionAndAmplitude(int position, int amplitude) {
      this.position = position;
      this.amplitude = amplitude;
      this.tickCounter = 0;
      this.computeOffsets();
   }

   public void computeOffsets() {
      this.fixedOffset = this.position;
      // 0.0001220703125 is 1/8192, so at the middle amplitude 8192 both sides equal position, and
      // the two squared factors always add to 2. A negative amplitude gives position on the left
      // and its negation on the right.
      this.leftOffset = this.amplitude >= 0?(int)(Math.sqrt(0.0001220703125D * (double)(16384 - this.amplitude)) * (double)this.position + 0.5D):this.position;
      this.rightOffset = this.amplitude < 0?-this.position:(int)(Math.sqrt((double)this.amplitude * 0.0001220703125D) * (double)this.position + 0.5D);
   }

}
