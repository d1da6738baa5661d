/*
 * Holds one arithmetic helper for triangle area terms, reached through a shared instance.
 */
package app.render;

/**
 * Small geometry sums shared by the triangle helpers.
 */
public final class Geometry {
	public static final Geometry instance = new Geometry();

	/**
	 * Returns the doubled signed area term of a triangle: product + dx * (a - b). MathUtil passes
	 * y1, y3, x3 - x2 and (x1 - x3) * (y2 - y3), the denominator of its barycentric weights.
	 */
	public final float determinant(int a, int b, int dx, int product) {
		// The sum is done in int and only then widened to float. For example, a=5, b=2, dx=3 and
		// product=4 give 4 + 3 * 3 = 13.
		return (float) (product + dx * (a - b));
	}
}
