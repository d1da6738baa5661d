/*
 * Five fixed instances wrap an id for Indexed lookups; they compare by identity, as equals is not
 * overridden.
 */
package app.render;

/**
 * One of the four modes an object definition reads by id. DEFAULT, id -1, is the mode of a
 * definition that names none.
 */
public final class RotationMode implements Indexed {
	/**
	 * -1 lies outside the four ids that are read, and marks a definition that names no mode.
	 */
	public static final RotationMode DEFAULT = new RotationMode(-1);
	public static final RotationMode FIRST = new RotationMode(0);
	public static final RotationMode SECOND = new RotationMode(1);
	public static final RotationMode THIRD = new RotationMode(2);
	public static final RotationMode FOURTH = new RotationMode(3);

	public final int id;

	public RotationMode(int id) {
		this.id = id;
	}

	@Override
	public final int getId() {
		return id;
	}
}
