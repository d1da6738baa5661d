/*
 * A fixed set of (id, value) pairs; getId exposes the id through Indexed. toString gives an empty
 * string for value 0 and the default Object text otherwise.
 */
package app.render;

public final class TransitionType implements Indexed {
	public static final TransitionType TYPE_SOLID = new TransitionType(2, 0);
	/**
	 * The same pair as (1, 0), built through the no-argument constructor.
	 */
	public static final TransitionType TYPE_DEFAULT = new TransitionType();
	/** The login kind the title screen sets before it connects. */
	public static final TransitionType TYPE_BLEND = new TransitionType(0, 0);
	public static final TransitionType TYPE_FADE_IN = new TransitionType(0, 1);
	public static final TransitionType TYPE_FADE_OUT = new TransitionType(1, 1);
	public static final TransitionType TYPE_CROSS = new TransitionType(2, 1);
	public static final TransitionType TYPE_SLIDE = new TransitionType(3, 1);
	public static final TransitionType VALUE2_ID0 = new TransitionType(0, 2);
	public static final TransitionType VALUE2_ID2 = new TransitionType(2, 2);
	public static final TransitionType VALUE3_ID0 = new TransitionType(0, 3);
	public static final TransitionType VALUE3_ID1 = new TransitionType(1, 3);
	public static final TransitionType VALUE3_ID2 = new TransitionType(2, 3);
	public final int value;
	public final int id;

	/**
	 * Arguments come as id then value, the reverse of the field order.
	 */
	public TransitionType(int id, int value) {
		this.value = value;
		this.id = id;
	}

	public TransitionType() {
		this(1, 0);
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String toString() {
		// Value 0 covers TYPE_SOLID, TYPE_DEFAULT and TYPE_BLEND.
		switch (this.value) {
			case 0:
				return "";
			default:
				return super.toString();
		}
	}
}
