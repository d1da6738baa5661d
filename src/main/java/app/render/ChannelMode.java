/*
 * Defines five fixed modes, each pairing an index with an id value; getId returns the value, and
 * ordered gives the modes in a set sequence that is not index order.
 */
package app.render;

public final class ChannelMode implements Indexed {
	public static final ChannelMode OFF = new ChannelMode(0, -1);
	public static final ChannelMode FIRST = new ChannelMode(1, 1);
	public static final ChannelMode SECOND = new ChannelMode(2, 7);
	public static final ChannelMode THIRD = new ChannelMode(3, 8);
	public static final ChannelMode FOURTH = new ChannelMode(4, 9);
	public final int index;
	public final int value;

	public ChannelMode(int index, int value) {
		this.index = index;
		this.value = value;
	}

	public static ChannelMode[] ordered() {
		// The order is by index 0, 2, 4, 3, 1, and each call builds a new array.
		return new ChannelMode[] { OFF, SECOND, FOURTH, THIRD, FIRST };
	}

	@Override
	public final int getId() {
		return value;
	}
}
