/*
 * Places a point on a circular arc through three points, where point 1 is the start, point 2 the
 * end and point 3 lies in between. The constructor fits the circle and stores its centre, radius
 * and start and end angles. Each getter reads the inherited progress value as a fraction t.
 * getWidth interpolates startValue to endValue in a straight line, and getHeight and getDepth
 * return the arc's x and y at the interpolated angle.
 */
package app.render;

public final class CurvedSegment extends Dimensioned
{

	public final int startValue;
	public final int endValue;

	public double centerX = 0.0;
	public double centerY = 0.0;
	public double radius = 0.0;
	public double startAngle = 0.0;
	public double endAngle = 0.0;

	public CurvedSegment(int x1, int y1, int startValue, int x2, int y2, int endValue, int x3, int y3, int height, int fps) {
		super(height, fps);

		this.startValue = startValue;
		this.endValue = endValue;

		// Collinear points have no circle through them.
		if ((x3 - x1) * (y2 - y3) == (y3 - y1) * (x2 - x3)) {
			// Radius and both angles stay 0 here, so the arc getters return the end point for any
			// t.
			this.centerX = x2;
			this.centerY = y2;
		} else {
			// The centre is where the perpendicular bisectors of segments 1–3 and 3–2 meet. A
			// horizontal segment has a vertical bisector, which the y3 == y1 and y2 == y3 branches
			// handle.
			double midY = (float)(y1 + y3) / 2.0;
			double midX = (float)(x1 + x3) / 2.0;
			double slope1 = (x3 - x1) * -1.0 / (y3 - y1);
			double slope2 = (x2 - x3) * -1.0 / (y2 - y3);
			double circleX = y3 == y1 ? midX : (y2 == y3 ? (float)(x2 + x3) / 2.0 : (midX * slope1 - (float)(x2 + x3) / 2.0 * slope2 + (float)(y2 + y3) / 2.0 - midY) / (slope1 - slope2));
			double circleY = y3 == y1 ? slope2 * (circleX - (float)(x2 + x3) / 2.0) + (float)(y2 + y3) / 2.0 : slope1 * (circleX - midX) + midY;

			this.centerX = circleX;
			this.centerY = circleY;

			this.radius = Math.sqrt(Math.pow(centerX - (double)x1, 2.0) + Math.pow(centerY - (double)y1, 2.0));

			this.startAngle = Math.atan2((double)y1 - centerY, (double)x1 - centerX);
			final double midAngle = Math.atan2((double)y3 - centerY, (double)x3 - centerX);
			this.endAngle = Math.atan2((double)y2 - centerY, (double)x2 - centerX);

			// atan2 gives angles in (-π, π], so if the middle angle is not between start and end,
			// the end is shifted by 2π. For example, start 3, middle -3 and end -2.5 give an end
			// of about 3.78, so the sweep passes -3 + 2π ≈ 3.28.
			if(startAngle > midAngle || midAngle > endAngle) {
				if(endAngle > midAngle || midAngle > startAngle) {
					// Wrap the end angle so the arc passes through the middle point.
					endAngle += (double)(startAngle - endAngle > 0.0F?2:-2) * 3.141592653589793;
				}
			}
		}
	}

	@Override
	public final int getWidth() {
		double t = value;
		double value = t * (double)(this.endValue - this.startValue) + (double)this.startValue;
		return (int) Math.round(value);
	}

	@Override
	public final int getHeight() {
		final double t = value;
		final double angle = t * (endAngle - startAngle) + startAngle;
		final double value = centerX + radius * Math.cos(angle);
		return (int) Math.round(value);
	}

	@Override
	public final int getDepth() {
		double t = value;
		double angle = t * (endAngle - startAngle) + startAngle;
		double value = centerY + radius * Math.sin(angle);
		return (int) Math.round(value);
	}
}
