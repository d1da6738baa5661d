/*
 * Precomputes a sprite rectangle's footprint at 16 orientations, each 128 trig-table steps apart.
 * For each yaw it rotates the offset into centerX and centerY, rotates the half extents into four
 * corners, and builds three boxes: one for the whole rectangle and one for each half on either
 * side of the line through its width midpoints. All rotation uses fixed-point products shifted
 * right by 16.
 */
package app.render;

public final class SpriteLayout
{

	public SpriteLayout(int width, int height, int offsetX, int offsetY)
	{
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		// Integer halves round down, e.g. a 7 by 4 sprite has halves 3 and 2 and a radiusSquared
		// of 3 * 3 + 2 * 2 = 13.
		halfWidth = width / 2;
		halfHeight = height / 2;

		radiusSquared = halfWidth * halfWidth + halfHeight * halfHeight;

		xPoints = new int[16][4];
		yPoints = new int[16][4];

		centerX = new int[16];
		centerY = new int[16];
		extentX = new int[16];
		extentY = new int[16];

		boundsFull = new PooledSlot[16];
		boundsSideA = new PooledSlot[16];
		boundsSideB = new PooledSlot[16];

		for (int yaw = 0; yaw < 16; yaw++)
		{
			int sinVal = TrigTables.SIN[(yaw * 128) & 0x7ff];
			int cosVal = TrigTables.COS[(yaw * 128) & 0x7ff];

			centerX[yaw] = -((offsetX * sinVal - offsetY * cosVal) >> 16);
			centerY[yaw] = (offsetY * sinVal + offsetX * cosVal) >> 16;

			// Each corner faces the corner two places on through the centre: corners 0 and 2 use
			// plus and minus hw0 and hh1, and corners 1 and 3 use plus and minus hw2 and hh3.
			int hw0 = (halfWidth * sinVal - halfHeight * cosVal) >> 16;
			int hh1 = (halfHeight * sinVal + halfWidth * cosVal) >> 16;
			int hw2 = (halfWidth * sinVal + halfHeight * cosVal) >> 16;
			int hh3 = (halfHeight * sinVal - halfWidth * cosVal) >> 16;

			xPoints[yaw] = new int[4];
			yPoints[yaw] = new int[4];

			xPoints[yaw][0] = centerX[yaw] - hw0;
			yPoints[yaw][0] = centerY[yaw] + hh1;

			xPoints[yaw][1] = centerX[yaw] + hw2;
			yPoints[yaw][1] = centerY[yaw] + hh3;

			xPoints[yaw][2] = centerX[yaw] + hw0;
			yPoints[yaw][2] = centerY[yaw] - hh1;

			xPoints[yaw][3] = centerX[yaw] - hw2;
			yPoints[yaw][3] = centerY[yaw] - hh3;

			{
				// leftX/leftY and rightX/rightY lie half a width from the centre along the rotated
				// width axis, roughly midway between corners 0 and 3 and between corners 1 and 2.
				int dx1 = (halfWidth * sinVal) >> 16;
				int dy1 = (halfWidth * cosVal) >> 16;

				int leftX = centerX[yaw] - dx1;
				int leftY = centerY[yaw] + dy1;

				int rightX = centerX[yaw] + dx1;
				int rightY = centerY[yaw] - dy1;

				// These are the absolute rotated components of the half height, e.g. halfHeight 4
				// with a table value of 32768 gives (4 * 32768) >> 16 = 2.
				extentX[yaw] = Math.abs(halfHeight * cosVal) >> 16;
				extentY[yaw] = Math.abs(halfHeight * sinVal) >> 16;

				{
					int minX = Math.min(xPoints[yaw][0], Math.min(xPoints[yaw][1], Math.min(xPoints[yaw][2], xPoints[yaw][3])));
					int maxX = Math.max(xPoints[yaw][0], Math.max(xPoints[yaw][1], Math.max(xPoints[yaw][2], xPoints[yaw][3])));
					int minY = Math.min(yPoints[yaw][0], Math.min(yPoints[yaw][1], Math.min(yPoints[yaw][2], yPoints[yaw][3])));
					int maxY = Math.max(yPoints[yaw][0], Math.max(yPoints[yaw][1], Math.max(yPoints[yaw][2], yPoints[yaw][3])));
					// Box sizes here are max minus min, without the +1 that getRotatedBounds adds.
					boundsFull[yaw] = new PooledSlot(minX, minY, maxX - minX, maxY - minY);
				}

				{
					// boundsSideA covers corners 2 and 3 plus both midpoints, and boundsSideB
					// below covers corners 0 and 1 plus the same midpoints.
					int minX = Math.min(xPoints[yaw][2], Math.min(xPoints[yaw][3], Math.min(rightX, leftX)));
					int maxX = Math.max(xPoints[yaw][2], Math.max(xPoints[yaw][3], Math.max(rightX, leftX)));
					int minY = Math.min(yPoints[yaw][2], Math.min(yPoints[yaw][3], Math.min(rightY, leftY)));
					int maxY = Math.max(yPoints[yaw][2], Math.max(yPoints[yaw][3], Math.max(rightY, leftY)));
					boundsSideA[yaw] = new PooledSlot(minX, minY, maxX - minX, maxY - minY);
				}

				{
					int minX = Math.min(xPoints[yaw][0], Math.min(xPoints[yaw][1], Math.min(leftX, rightX)));
					int maxX = Math.max(xPoints[yaw][0], Math.max(xPoints[yaw][1], Math.max(leftX, rightX)));
					int minY = Math.min(yPoints[yaw][0], Math.min(yPoints[yaw][1], Math.min(leftY, rightY)));
					int maxY = Math.max(yPoints[yaw][0], Math.max(yPoints[yaw][1], Math.max(leftY, rightY)));
					boundsSideB[yaw] = new PooledSlot(minX, minY, maxX - minX, maxY - minY);
				}
			}
		}
	}

	public final int width;

	public final int height;

	public final int offsetX;

	public final int offsetY;

	public final int halfWidth;

	public final int halfHeight;

	public final int radiusSquared;

	public final int[][] xPoints;

	public final int[][] yPoints;

	public final int[] centerX;

	public final int[] centerY;

	public final int[] extentX;

	public final int[] extentY;

	public final PooledSlot[] boundsFull;

	public final PooledSlot[] boundsSideA;

	public final PooledSlot[] boundsSideB;

	@Override
	public final String toString()
	{
		return String.format("%dx%d (offset %d,%d)", width, height, offsetX, offsetY);
	}

}
