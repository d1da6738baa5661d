/*
 * Wraps an int id in an object, so that definitions can refer to one of four shared constants and
 * pass them to code that reads ids through Indexed.getId.
 */
package app.render;

/**
 * One of the three modes an object definition reads by id. DEFAULT, id -1, is the mode of a
 * definition that names none.
 */
public final class DepthMode implements Indexed {
	public static final DepthMode DEFAULT = new DepthMode(-1);
	public static final DepthMode FIRST = new DepthMode(0);
	public static final DepthMode SECOND = new DepthMode(1);
	public static final DepthMode THIRD = new DepthMode(2);

	public final int id;

	public DepthMode(int id) {
		this.id = id;
	}

	@Override
	public final int getId() {
		return id;
	}
}
