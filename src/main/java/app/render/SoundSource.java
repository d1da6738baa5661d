/*
 * Holds a decoded sound in a linkable node: samples at sampleRate, loop bounds as sample indexes,
 * and flags for a back-and-forth loop and 8-bit origin.
 */
package app.render;

/**
 * A decoded sound: 16-bit samples at a sample rate, with a loop range in samples.
 */
public final class SoundSource extends AbstractNode {
	public int sampleRate;
	public short[] samples;
	public int loopStart;
	public int loopEnd;
	/** The loop plays back and forth. */
	public boolean loopReversed;
	/** The samples were rendered at 8-bit precision. */
	public boolean eightBit;

	/**
	 * Stores the array as given, without copying it.
	 */
	public SoundSource(int sampleRate, short[] samples, int loopStart, int loopEnd, boolean loopReversed, boolean eightBit) {
		this.sampleRate = sampleRate;
		this.samples = samples;
		this.loopStart = loopStart;
		this.loopEnd = loopEnd;
		this.loopReversed = loopReversed;
		this.eightBit = eightBit;
	}
}
