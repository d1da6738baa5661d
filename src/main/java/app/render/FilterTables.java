/*
 * Builds filter coefficients for up to four pole pairs per segment, interpolating each stored
 * table value between its two rows by mix. computeFilter calls damping and frequency for each pole
 * pair and multiplies the resulting second-order terms into one polynomial in the static
 * cosTables. It then stores a copy scaled by 65536 in intTables, and segment 0 also sets Game's
 * global gain. The static tables are shared by every instance, so each call overwrites the
 * previous results for that segment.
 */
package app.render;

public final class FilterTables {
	public static final float[][] cosTables = new float[2][8];
	public static final int[][] intTables = new int[2][8];
	public int[] orders;
	public int[][][] pairTables;
	public int[][][] zeroTables;
	public int[] rates;

	/**
	 * Interpolates by mix, then maps the value exponentially, doubling the 32.703197 base every
	 * 8192 units, and scales by pi over half the sample rate. sampleRate / 2 is integer division.
	 */
	public final float frequency(int table, int slot, float mix, int sampleRate) {
		int high = pairTables[table][1][slot];
		int low = pairTables[table][0][slot];
		float freq = (float)(low + (high - low) * mix);
		return (float) Math.pow(2.0, 0.00012207031f * freq) * 32.703197f
				* 3.1415927f / (sampleRate / 2);
	}

	public final int computeFilter(float mix, int segment, int sampleRate) {
		if(segment == 0) {
			// Interpolated rates are scaled to dB. 0.1^(dB/20) equals 10^(-dB/20), and fixedGain
			// holds the same gain times 65536.
			float dbGain = (rates[0] + (rates[1] - rates[0]) * mix) * 0.0030517578f;
			Game.gainFloat = (float) Math.pow(0.1, dbGain / 20.0f);
			Game.fixedGain = (int) (65536.0f * Game.gainFloat);
		}

		// A segment with no poles returns 0 and leaves its tables untouched, although segment 0
		// has already updated the gain.
		if(orders[segment] == 0) {
			return 0;
		}

		// Each pole pair contributes 1 + coeffHigh*z^-1 + coeffLow*z^-2. The leading 1 is not
		// stored, so index i holds the term of power i + 1.
		float feedback = damping(mix, segment, 0);
		float coeffHigh = -2.0f * feedback * (float) Math.cos(frequency(segment, 0, mix, sampleRate));
		float coeffLow = feedback * feedback;
		cosTables[segment][0] = coeffHigh;
		cosTables[segment][1] = coeffLow;
		// Multiplies the running polynomial by each further pair. The two new highest terms are
		// written first, then lower terms are updated from high to low, so each update still reads
		// values from before this round.
		for(int pole = 1; pole < orders[segment]; ++pole) {
			feedback = damping(mix, segment, pole);
			float coeffHigh2 = -2.0f * feedback * (float) Math.cos(frequency(segment, pole, mix, sampleRate));
			coeffLow = feedback * feedback;
			cosTables[segment][pole * 2 + 1] = coeffLow * cosTables[segment][pole * 2 - 1];
			cosTables[segment][pole * 2] = coeffHigh2 * cosTables[segment][pole * 2 - 1] + cosTables[segment][pole * 2 - 2] * coeffLow;
			for(int idx = pole * 2 - 1; idx >= 2; --idx) {
				cosTables[segment][idx] += coeffHigh2 * cosTables[segment][idx - 1] + cosTables[segment][idx - 2] * coeffLow;
			}
			// Indexes 1 and 0 multiply against the implicit leading 1, which is why coeffLow and
			// coeffHigh2 are added alone.
			cosTables[segment][1] += coeffHigh2 * cosTables[segment][0] + coeffLow;
			cosTables[segment][0] += coeffHigh2;
		}

		if(segment == 0) {
			for(int pole = 0; pole < orders[0] * 2; ++pole) {
				cosTables[0][pole] *= Game.gainFloat;
			}
		}

		for(int idx = 0; idx < orders[segment] * 2; ++idx) {
			intTables[segment][idx] = (int) (65536.0f * cosTables[segment][idx]);
		}

		// Returns the coefficient count; for example, three pole pairs give 6.
		return orders[segment] * 2;
	}

	/**
	 * Interpolates a table value, turns it into a gain via 10^(-0.0015258789*value/20), and
	 * returns 1 minus that gain, so a value of 0 gives 0.
	 */
	public final float damping(float mix, int segment, int slot) {
		int high = zeroTables[segment][1][slot];
		int low = zeroTables[segment][0][slot];
		float db = low + (high - low) * mix;
		float factor = -0.0015258789f * db;
		float gain = (float) Math.pow(10.0, factor / 20.0f);
		return 1.0f - gain;
	}
}
