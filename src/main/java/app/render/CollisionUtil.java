/*
 * Holds two geometry helpers. isBlocked is true when SortUtil.segmentsCross holds for any edge of
 * the closed loop start, end, target, check against the one segment given by the centre and
 * interval arguments. getRotatedBounds rotates a SpriteLayout by a sprite's angle and position and
 * returns the enclosing box in a PooledSlot.
 */
package app.render;

import app.map.region.SortUtil;

public abstract class CollisionUtil
{

	public static boolean isBlocked(int startX, int startY, int endX, int endY, int targetX, int targetY, int checkX, int checkY, int centerX, int centerY, int intervalX, int intervalY)
	{
		return SortUtil.segmentsCross(startX, startY, endX, endY, centerX, centerY, intervalX, intervalY)
		   || SortUtil.segmentsCross(endX, endY, targetX, targetY, centerX, centerY, intervalX, intervalY)
		   || SortUtil.segmentsCross(targetX, targetY, checkX, checkY, centerX, centerY, intervalX, intervalY)
		   || SortUtil.segmentsCross(checkX, checkY, startX, startY, centerX, centerY, intervalX, intervalY);
	}

	public static PooledSlot getRotatedBounds(Offset spriteOffset, SpriteLayout layout)
	{
		int offsetXPosition = layout.offsetX;
		int offsetYPosition = layout.offsetY;
		int halfSpriteWidth = layout.halfWidth;
		int halfSpriteHeight = layout.halfHeight;

		int rotation = spriteOffset.x1;
		int xPosition = spriteOffset.x;
		int yPosition = spriteOffset.y;

		// The rotation is masked to 0..2047 to index the trig tables, and each table entry is
		// divided by 65536 to give a fractional factor.
		double rotcos = TrigTables.SIN[rotation & 2047] / 65536.0D;
		double rotsin = TrigTables.COS[rotation & 2047] / 65536.0D;
		double xOffset = offsetXPosition;
		double yOffset = offsetYPosition;
		double halfWidth = halfSpriteWidth;
		double halfHeight = halfSpriteHeight;
		// The layout offset is rotated and added to the position to give the box centre, and the
		// four corners are the rotated half extents placed around it.
		int center0 = xPosition + (int) (xOffset * rotcos - yOffset * rotsin);
		int center1 = yPosition + (int) (yOffset * rotcos + xOffset * rotsin);
		double r0 = halfWidth * rotcos;
		double r1 = halfHeight * rotsin;
		double r2 = halfWidth * rotsin;
		double r3 = halfHeight * rotcos;
		int r0int = (int) (r0 - r1);
		int r1int = (int) (r2 + r3);
		int r2int = (int) (r0 + r1);
		int r3int = (int) (r3 - r2);
		int x0 = center0 - r0int;
		int y0 = center1 + r1int;
		int x1 = center0 + r2int;
		int y1 = center1 + r3int;
		int x2 = center0 + r0int;
		int y2 = center1 - r1int;
		int x3 = center0 - r2int;
		int y3 = center1 - r3int;
		int xmin = Math.min(x0, Math.min(x1, Math.min(x2, x3)));
		int xmax = Math.max(x0, Math.max(x1, Math.max(x2, x3)));
		int ymin = Math.min(y0, Math.min(y1, Math.min(y2, y3)));
		int ymax = Math.max(y0, Math.max(y1, Math.max(y2, y3)));
		// Width and height count both end pixels, e.g. corners spanning x = -3..3 give a width of
		// 7.
		int width = xmax - xmin + 1;
		int height = ymax - ymin + 1;

		// reuse a pooled slot when one is free
		PooledSlot[] pool = PooledSlot.freePool;
		PooledSlot slot;

		synchronized (pool)
		{
			int size = PooledSlot.freeCount;

			if (size == 0)
			{
				slot = new PooledSlot(xmin, ymin, width, height);
			}
			else
			{
				// The last free slot is taken from PooledSlot.freePool under its lock and all four
				// of its fields are overwritten, so no value from its earlier use remains.
				size--;
				PooledSlot.freeCount = size;
				slot = pool[size];
				slot.x = xmin;
				slot.y = ymin;
				slot.width = width;
				slot.height = height;
			}
		}

		return slot;
	}

	public static final int ZERO;

	static
	{
		ZERO = 0;

		// builds a table of flags per orientation that is not kept
		int[] flags = new int[17];
		flags[0] = 0;

		for (int angle = 0; angle < 2048; angle += 128)
		{
			// Angles step by 128 across 16 orientations and fill flags[1] to flags[16]; e.g. angle
			// 0 gets 0x880 | 0x30 = 0x8B0 at index 1.
			int index = (angle >> 7) + 1;
			int value;

			if (angle > 0 && angle < 1024)
			{
				value = 272;
			}
			else
			{
				value = 0;
			}

			if (angle > 512 && angle < 1536)
			{
				value |= 0x440;
			}

			if (angle > 1024)
			{
				value |= 0x220;
			}

			if (angle > 1536 || angle < 512)
			{
				value |= 0x880;
			}

			if (angle == 0 || angle == 1024)
			{
				value |= 0x30;
			}

			if (angle == 512 || angle == 1536)
			{
				value |= 0x480;
			}

			flags[index] = value;
		}
	}
}
