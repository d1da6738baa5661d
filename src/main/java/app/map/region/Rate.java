/*
 * Defines four shared constants that pair an id with a rate. getId returns the rate rather than
 * id, so a lookup by 10 finds NORMAL and a lookup by 1 finds FAST.
 */
package app.map.region;

import app.render.Indexed;

public final class Rate implements Indexed {

	public static final Rate FAST = new Rate(2, 1);
	public static final Rate MEDIUM = new Rate(3, 2);
	public static final Rate SLOW = new Rate(1, 3);
	public static final Rate NORMAL = new Rate(0, 10);

	public final int rate;
	public final int id;

	public Rate(int id, int rate) {
		this.id = id;
		this.rate = rate;
	}

	@Override
	public final int getId() {
		return rate;
	}
}
