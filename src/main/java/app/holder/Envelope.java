/*
 * Plain holder for one music patch stage. type is fixed at construction; the two curves, delay and
 * loop values are filled in afterwards by the code that reads the patch.
 */
package app.holder;

/**
 * One stage of a music patch: its two level curves as (position, level) byte pairs, a delay and
 * loop settings.
 */
public final class Envelope {
	public final int type;
	/** (position, level) pairs of the first curve, or null. */
	public Object levelsA;
	/** (position, level) pairs of the second curve, starting at level 64, or null. */
	public Object levelsB;
	public int delay;
	public int loopCount;
	public int repeat;

	public Envelope(int type) {
		this.type = type;
	}
}
