package app.render;

/**
 * Plain mutable box. Width and height are stored next to the edges and are not derived from them
 * here.
 */
public final class Bounds {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int width;
	public int height;
	/** Orientation a model's box was computed for; Model keeps one box per orientation. */
	public int angle;
	public int centerX;
	public int centerY;
	public int centerZ;
	/** Half sizes of the box along each axis. */
	public int extentX;
	public int extentY;
	public int extentZ;
	/** Next box in the model's per-orientation list. */
	public Bounds next;

	public Bounds() {
	}

	/** A model's box at the given orientation, from its centre and half sizes. */
	public Bounds(int angle, int centerX, int centerY, int centerZ, int extentX, int extentY, int extentZ) {
		this.angle = angle;
		this.centerX = centerX;
		this.centerY = centerY;
		this.centerZ = centerZ;
		this.extentX = extentX;
		this.extentY = extentY;
		this.extentZ = extentZ;
	}
}
