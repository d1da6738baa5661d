/*
 * Defines four shared constants that each pair a value with an order. getId returns the order, so
 * id 0 matches FIRST and id 3 matches FOURTH.
 */
package app.map.region;

import app.render.Indexed;

public final class Shape implements Indexed {

	public static final Shape FIRST = new Shape(1, 0);
	public static final Shape SECOND = new Shape(3, 1);
	public static final Shape THIRD = new Shape(2, 2);
	public static final Shape FOURTH = new Shape(0, 3);

	public final int value;
	public final int order;

	public Shape(int value, int order) {
		this.value = value;
		this.order = order;
	}

	@Override
	public final int getId() {
		return order;
	}
}
