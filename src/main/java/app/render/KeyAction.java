/*
 * Defines a fixed set of KeyAction constants, each pairing an id with a value and two flags, and
 * hands them out through allKeys and through getId for Indexed lookups. Ids run 0 to 16 and 20 to
 * 33. Values are not unique, since CODE_23 and CODE_25 both hold 82 and CODE_7 and CODE_26 both
 * hold 41.
 */
package app.render;

public final class KeyAction implements Indexed {

	public final int id;
	
	/**
	 * CODE_0 is the only constant whose value is -1.
	 */
	public static final KeyAction CODE_0 = new KeyAction(0, -1, false, true);

	public static final KeyAction CODE_1 = new KeyAction(1, 0, true, true);

	public static final KeyAction CODE_2 = new KeyAction(2, 1, true, false);

	public static final KeyAction CODE_3 = new KeyAction(3, 2, false, true);

	public static final KeyAction CODE_4 = new KeyAction(4, 3, false, true);

	public static final KeyAction CODE_5 = new KeyAction(5, 10, false, true);

	public static final KeyAction CODE_6 = new KeyAction(6, 22, false, true);

	public static final KeyAction CODE_7 = new KeyAction(7, 41, false, true);

	public static final KeyAction CODE_8 = new KeyAction(8, 42, false, true);

	public static final KeyAction CODE_9 = new KeyAction(9, 43, false, true);

	public static final KeyAction CODE_10 = new KeyAction(10, 44, false, true);

	public static final KeyAction CODE_11 = new KeyAction(11, 45, false, true);

	public static final KeyAction CODE_12 = new KeyAction(12, 46, false, true);

	public static final KeyAction CODE_13 = new KeyAction(13, 47, false, true);

	public static final KeyAction CODE_14 = new KeyAction(14, 48, false, true);

	public static final KeyAction CODE_15 = new KeyAction(15, 49, false, true);

	public static final KeyAction CODE_16 = new KeyAction(16, 52, false, true);

	public static final KeyAction CODE_20 = new KeyAction(20, 74, true, true);

	public static final KeyAction CODE_21 = new KeyAction(21, 80, false, true);

	public static final KeyAction CODE_22 = new KeyAction(22, 81, true, true);

	public static final KeyAction CODE_23 = new KeyAction(23, 82, true, false);

	public static final KeyAction CODE_24 = new KeyAction(24, 83, true, false);

	public static final KeyAction CODE_25 = new KeyAction(25, 82, true, false);

	public static final KeyAction CODE_26 = new KeyAction(26, 41, false, true);

	public static final KeyAction CODE_27 = new KeyAction(27, 61, false, true);

	public static final KeyAction CODE_28 = new KeyAction(28, 78, false, true);

	public static final KeyAction CODE_29 = new KeyAction(29, 62, false, true);

	public static final KeyAction CODE_30 = new KeyAction(30, 79, false, true);

	public static final KeyAction CODE_31 = new KeyAction(31, 84, false, true);

	public static final KeyAction CODE_32 = new KeyAction(32, 86, false, true);

	public static final KeyAction CODE_33 = new KeyAction(33, 89, false, true);

	/**
	 * Set once by the constructor; because constants share values, a lookup by value may match
	 * more than one constant, while id is distinct for each.
	 */
	public final int value;

	/**
	 * Both flags are fixed at construction: repeats is true only for CODE_1, 2, 20 and 22 to 25,
	 * and consumes is false only for CODE_2 and 23 to 25.
	 */
	public final boolean repeats;

	public final boolean consumes;

	public KeyAction(int id, int value, boolean repeats, boolean consumes) {
		this.id = id;
		this.value = value;
		this.repeats = repeats;
		this.consumes = consumes;
	}

	/**
	 * Builds a new array on each call holding all 31 constants once each, in a fixed order not
	 * sorted by id: index 0 is CODE_8 and index 4 is CODE_0, so callers that rely on position must
	 * follow this order.
	 */
	public static KeyAction[] allKeys() {
		return new KeyAction[]{KeyAction.CODE_8, KeyAction.CODE_3, KeyAction.CODE_6, KeyAction.CODE_7,
				KeyAction.CODE_0, KeyAction.CODE_10, KeyAction.CODE_9, KeyAction.CODE_14, KeyAction.CODE_2,
				KeyAction.CODE_4, KeyAction.CODE_16, KeyAction.CODE_15, KeyAction.CODE_11, KeyAction.CODE_13, KeyAction.CODE_12,
				KeyAction.CODE_1, KeyAction.CODE_5, KeyAction.CODE_20, KeyAction.CODE_21, KeyAction.CODE_22, KeyAction.CODE_23,
				KeyAction.CODE_24, KeyAction.CODE_25, KeyAction.CODE_26, KeyAction.CODE_27, KeyAction.CODE_28, KeyAction.CODE_29,
				KeyAction.CODE_30, KeyAction.CODE_31, KeyAction.CODE_32, KeyAction.CODE_33};
	}

	@Override
	public final int getId() {
		return id;
	}
}
