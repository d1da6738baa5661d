/*
 * Defines the easing curves that turn elapsed time into animation progress between 0 and 1. Each
 * Easing constant has a curve type, which ease reads, and a key, which is its slot in VALUES and
 * its id. The static block builds 28 constants and files them by key. ease clamps the time ratio,
 * returns the two endpoints unchanged and evaluates the chosen curve in between.
 */
package app.render;

public final class Easing implements Indexed {

	public static final Easing NONE = new Easing(0, 0);

	// Indexed by key
	public static final Easing[] VALUES;

	/**
	 * Selects the branch in ease; any value outside 0 to 27 falls back to linear progress.
	 */
	public final int type;

	/**
	 * Slot in VALUES and the id returned by getId.
	 */
	public final int key;

	static {
		Easing[] all = new Easing[]{
				NONE,
				new Easing(1, 1),
				new Easing(2, 2),
				new Easing(3, 3),
				new Easing(4, 4),
				new Easing(5, 5),
				new Easing(6, 6),
				new Easing(7, 7),
				new Easing(8, 8),
				new Easing(9, 9),
				new Easing(10, 10),
				new Easing(11, 11),
				new Easing(12, 12),
				new Easing(13, 13),
				new Easing(14, 14),
				new Easing(15, 15),
				new Easing(16, 16),
				new Easing(17, 17),
				new Easing(18, 18),
				new Easing(19, 19),
				new Easing(20, 20),
				new Easing(21, 21),
				new Easing(22, 22),
				new Easing(23, 23),
				new Easing(24, 24),
				new Easing(25, 25),
				new Easing(26, 26),
				new Easing(27, 27),
		};
		VALUES = new Easing[all.length];

		for (int i = 0; i < all.length; i++) {
			Easing easing = all[i];
			// Placement is by key, not by array order, so each key must be unique and below the 28
			// built here.
			VALUES[easing.key] = easing;
		}
	}

	public Easing(int type, int key) {
		this.type = type;
		this.key = key;
	}

	/**
	 * Maps elapsed time to eased progress. For example, time 250 of duration 1000 gives 0.25, and
	 * quadratic-in (type 4) returns 0.0625. A duration of zero or less counts as finished and
	 * yields 1.0.
	 */
	public static double ease(long time, long duration, Easing direction) {
		double progress;
		if (duration > 0) {
			// The ratio is computed in float and clamped to [0, 1], so negative times give 0 and
			// overruns give 1.
			progress = Math.max(0.0F, Math.min((float) time / duration, 1.0F));
		} else {
			progress = 1.0;
		}

		// Endpoints are returned as they are, so every curve starts exactly at 0 and ends exactly
		// at 1 even where its formula would not; exponential type 16 alone would give about 0.001
		// at zero.
		if (progress <= 0.0 || progress >= 1.0) {
			return progress;
		}

		// Types come in threes per family, as in, out and in-out: sine, quadratic, cubic, quartic,
		// quintic, exponential, circular, overshooting and elastic.
		switch (direction.type) {
		case 0:
			return progress;
		case 1:
			return -Math.cos(Math.PI * progress / 2.0) + 1.0;
		case 2:
			return Math.sin(Math.PI * progress / 2.0);
		case 3:
			return -(Math.cos(Math.PI * progress) - 1.0) / 2.0;
		case 4:
			return progress * progress;
		case 5:
			progress = 1.0 - progress;
			return 1.0 - progress * progress;
		case 6:
			if (progress < 0.5) {
				return 2.0 * progress * progress;
			}
			return 1.0 - Math.pow(-2.0 * progress + 2.0, 2.0) / 2.0;
		case 7:
			return progress * progress * progress;
		case 8:
			return 1.0 - Math.pow(1.0 - progress, 3.0);
		case 9:
			if (progress < 0.5) {
				return 4.0 * progress * progress * progress;
			}
			return 1.0 - Math.pow(-2.0 * progress + 2.0, 3.0) / 2.0;
		case 10:
			return progress * progress * progress * progress;
		case 11:
			return 1.0 - Math.pow(1.0 - progress, 4.0);
		case 12:
			if (progress < 0.5) {
				return 8.0 * progress * progress * progress * progress;
			}
			return 1.0 - Math.pow(-2.0 * progress + 2.0, 4.0) / 2.0;
		case 13:
			return progress * progress * progress * progress * progress;
		case 14:
			return 1.0 - Math.pow(1.0 - progress, 5.0);
		case 15:
			if (progress < 0.5) {
				return 16.0 * progress * progress * progress * progress * progress;
			}
			return 1.0 - Math.pow(-2.0 * progress + 2.0, 5.0) / 2.0;
		case 16:
			return Math.pow(2.0, 10.0 * progress - 10.0);
		case 17:
			return 1.0 - Math.pow(2.0, -10.0 * progress);
		case 18:
			if (progress < 0.5) {
				return Math.pow(2.0, 20.0 * progress - 10.0) / 2.0;
			}
			return (2.0 - Math.pow(2.0, -20.0 * progress + 10.0)) / 2.0;
		case 19:
			return 1.0 - Math.sqrt(1.0 - Math.pow(progress, 2.0));
		case 20:
			return Math.sqrt(1.0 - Math.pow(progress - 1.0, 2.0));
		case 21:
			if (progress < 0.5) {
				return (1.0 - Math.sqrt(1.0 - Math.pow(2.0 * progress, 2.0))) / 2.0;
			}
			return (Math.sqrt(1.0 - Math.pow(-2.0 * progress + 2.0, 2.0)) + 1.0) / 2.0;
		case 22:
			// Dips below zero before rising: at progress 0.5 it gives about -0.0877.
			return -1.70158 * progress * progress + 2.70158 * progress * progress * progress;
		case 23:
			return 1.0 + 2.70158 * Math.pow(progress - 1.0, 3.0) + 1.70158 * Math.pow(progress - 1.0, 2.0);
		case 24:
			if (progress < 0.5) {
				return (7.189819 * progress - 2.5949095) * Math.pow(2.0 * progress, 2.0) / 2.0;
			}
			return ((2.0 * progress - 2.0) * 3.5949095 + 2.5949095) * Math.pow(2.0 * progress - 2.0, 2.0) / 2.0
					+ 2.0 / 2.0;
		case 25:
			// The elastic curves oscillate with exponentially growing or decaying amplitude and
			// can leave the 0-to-1 range.
			return -Math.pow(2.0, 10.0 * progress - 10.0) * Math.sin((10.0 * progress - 10.75) * ((2.0 * Math.PI) / 3.0));
		case 26:
			return Math.pow(2.0, -10.0 * progress) * Math.sin((10.0 * progress - 0.75) * ((2.0 * Math.PI) / 3.0)) + 1.0;
		case 27:
			if (progress < 0.5) {
				return -(Math.pow(2.0, 20.0 * progress - 10.0) * Math.sin(
						(20.0 * progress - 11.125) * ((2.0 * Math.PI) / 4.5))) / 2.0;
			}
			return Math.pow(2.0, -20.0 * progress + 10.0) * Math.sin(
					(20.0 * progress - 11.125) * ((2.0 * Math.PI) / 4.5)) / 2.0 + 1.0;
		default:
			return progress;
		}
	}

	/**
	 * Identity for Indexed lookups is the key, which is also the VALUES slot.
	 */
	@Override
	public final int getId() {
		return this.key;
	}

}
