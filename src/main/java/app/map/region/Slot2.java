/*
 * Defines shared integer constants for Indexed lookups, and getId returns the value given to the
 * constructor. Together they cover every value from -1 through 17. ZERO_ALT, ONE_ALT and TWO_ALT
 * are separate objects with the same values as ZERO, ONE and TWO, so only a reference comparison
 * tells them apart, since getId gives the same number.
 */
package app.map.region;

import app.render.Indexed;

public final class Slot2 implements Indexed {

	public static final Slot2 MINUS_ONE = new Slot2(-1);
	public static final Slot2 ZERO = new Slot2(0);
	public static final Slot2 ONE = new Slot2(1);
	public static final Slot2 TWO = new Slot2(2);
	public static final Slot2 FIFTEEN = new Slot2(15);
	public static final Slot2 ZERO_ALT = new Slot2(0);
	public static final Slot2 ONE_ALT = new Slot2(1);
	public static final Slot2 TWO_ALT = new Slot2(2);
	public static final Slot2 THREE = new Slot2(3);
	public static final Slot2 FOUR = new Slot2(4);
	public static final Slot2 FIVE = new Slot2(5);
	public static final Slot2 SIX = new Slot2(6);
	public static final Slot2 SEVEN = new Slot2(7);
	public static final Slot2 EIGHT = new Slot2(8);
	public static final Slot2 NINE = new Slot2(9);
	public static final Slot2 TEN = new Slot2(10);
	public static final Slot2 ELEVEN = new Slot2(11);
	public static final Slot2 TWELVE = new Slot2(12);
	public static final Slot2 THIRTEEN = new Slot2(13);
	public static final Slot2 FOURTEEN = new Slot2(14);
	public static final Slot2 SIXTEEN = new Slot2(16);
	public static final Slot2 SEVENTEEN = new Slot2(17);

	public final int value;

	public Slot2(int value) {
		this.value = value;
	}

	@Override
	public int getId() {
		return value;
	}
}
