/*
 * Defines two shared constants, OFF with value 0 and ON with value 1, and getId reports that value
 * for Indexed lookups.
 */
package app.map.region;

import app.render.Indexed;

public final class Channel implements Indexed {

	public static final Channel OFF = new Channel(0);
	public static final Channel ON = new Channel(1);

	public final int value;

	public Channel(int value) {
		this.value = value;
	}

	@Override
	public final int getId() {
		return value;
	}
}
