/*
 * Holds one block's decoded floor together with the VorbisFloor that can apply it to the spectrum.
 */
package io.sentry;

import app.render.VorbisFloor;

/**
 * One block's decoded floor: whether the block carries audio, and the floor's Y values, which
 * shape the spectrum when applied.
 */
public final class F1_2 {
	/** Set when the block carries audio. */
	public boolean a;
	public VorbisFloor floor;
	public int[] ys;

	public F1_2(VorbisFloor floor, boolean a, int[] ys) {
		this.floor = floor;
		this.a = a;
		this.ys = ys;
	}

	/** Multiplies the first n spectrum values by the floor curve. */
	public void s(float[] spectrum, int n) {
		// The floor applies its stored Y values to the first n spectrum values.
		floor.apply(ys, spectrum, n);
	}
}
