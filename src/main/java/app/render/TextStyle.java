/*
 * Holds four float values, a label, an offset and scales defaulting to 1.
 */
package app.render;

public final class TextStyle {
	public float[] values = new float[4];
	public String label;
	public int offset = 0;
	public int scaleX = 1;
	public int scaleY = 1;
}
