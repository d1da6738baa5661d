/*
 * Mutable width and height holder for Sized: the int and float getters return the same two public
 * fields, and getSceneId is always 0.
 */
package app.map.region;

import app.render.Sized;

public final class Dimensions implements Sized {
	public int height;
	public int width;

	@Override
	public final int getSceneId() {
		return 0;
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final float getWidthFloat() {
		return this.width;
	}

	@Override
	public final float getHeightFloat() {
		return this.height;
	}

	@Override
	public final int getHeight() {
		return this.height;
	}
}
