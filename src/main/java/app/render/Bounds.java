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
}
