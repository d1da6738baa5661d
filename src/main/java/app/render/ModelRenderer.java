/*
 * Projects terrain tiles and vertex arrays into screen space for a camera at a fixed origin and
 * two fixed angle indices, then hands the results to Game's draw routines. The constructor takes
 * sines and cosines from the Rasterizer tables. projectTriangle handles one tile's four corners
 * and projectVertices a whole vertex array. Both do nothing while the viewport's minMatch is 1,
 * and both need every point at depth 50 or more.
 */
package app.render;

import osrs.Client;

public final class ModelRenderer extends Game
{
	public final int originX;

	public final int originY;

	public final int originZ;

	public final int pitchIndex;

	public final int yawIndex;

	public final float sinYaw;

	public final float cosYaw;

	public final float sinPitch;

	public final float cosPitch;

	public float projectedX;

	public float projectedY;

	public float cachedX;

	public float cachedY;

	public float cachedZ;

	public final int textureId;

	public final int flags;

	/**
	 * The Yaw pair is read at the pitchAngle index and the Pitch pair at yawAngle. Below, the
	 * Pitch pair turns points in the horizontal x-z plane and the Yaw pair tilts them against
	 * height.
	 */
	public ModelRenderer(int originX, int originY, int originZ, int pitchAngle, int yawAngle, int textureId, int flags)
	{
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.pitchIndex = pitchAngle;
		this.yawIndex = yawAngle;
		this.sinYaw = Rasterizer.sinFloat[pitchAngle];
		this.cosYaw = Rasterizer.cosFloat[pitchAngle];
		this.sinPitch = Rasterizer.sinFloat[yawAngle];
		this.cosPitch = Rasterizer.cosFloat[yawAngle];
		this.textureId = textureId;
		this.flags = flags;
	}

	@Override
	public final void render(SceneNode node, int yaw, int tangent, int cameraPitch, int scale, long extra)
	{
		int textureId = this.textureId;
		int flags = this.flags;
		node.drawQuad(yaw, this.pitchIndex, this.yawIndex, tangent, cameraPitch, scale, this.originX, this.originY, this.originZ, extra, textureId, flags);
	}

	@Override
	public final void projectTriangle(Movement context, TileInfo tile, int level, int tileX, int tileZ)
	{
		StreamState view = Rasterizer.viewport;

		if (view.minMatch == 1)
		{
			return;
		}

		int indexX = context.padding + tileX;
		int indexZ = context.padding + tileZ;

		// Tiles are 128 units wide. For example, tileX 3 with originX 100 gives ox = 384 - 100 =
		// 284, and ox128 = 412 for the far edge.
		float ox = (tileX << 7) - this.originX;
		float oz = (tileZ << 7) - this.originZ;
		float ox128 = ox + 128.0F;
		float oz128 = oz + 128.0F;

		int[][] heights = context.heights[level];
		int[] col = heights[indexX];
		int hHere = col[indexZ] - this.originY;
		int hNextX = heights[indexX + 1][indexZ] - this.originY;
		int hNextXZ = heights[indexX + 1][indexZ + 1] - this.originY;
		int hNextZ = heights[indexX][indexZ + 1] - this.originY;

		// lhsPlus, rhsPlus, rhsPlus128 and lhsPlus128 are the turned horizontal coordinates of
		// corners (x, z), (x+1, z), (x+1, z+1) and (x, z+1), in the order drawQuadRaw takes them.
		// a, b, b128 and a128 are the matching depths.
		float xcSum = this.cosPitch * ox;
		float xcSum128 = this.cosPitch * ox128;
		float zsSum = this.sinPitch * oz;
		float zsSum128 = this.sinPitch * oz128;
		float lhsPlus = zsSum + xcSum;
		float lhsPlus128 = zsSum128 + xcSum;
		float rhsPlus = xcSum128 + zsSum;
		float rhsPlus128 = xcSum128 + zsSum128;

		float a = (oz * this.cosPitch) - (ox * this.sinPitch);
		float a128 = (oz128 * this.cosPitch) - (ox * this.sinPitch);
		float b128 = (oz128 * this.cosPitch) - (ox128 * this.sinPitch);
		float b = (oz * this.cosPitch) - (ox128 * this.sinPitch);

		float f0x = (this.cosYaw * hHere) - (this.sinYaw * a);
		float h0 = (hHere * this.sinYaw) + (a * this.cosYaw);

		// Each corner is tilted into a vertical value f and a depth h. The nested checks stop at
		// the first corner nearer than 50, so a tile crossing that plane is not drawn.
		if (h0 >= 50.0F)
		{
			float f1x = (this.cosYaw * hNextX) - (this.sinYaw * b);
			float h1 = (hNextX * this.sinYaw) + (b * this.cosYaw);

			if (h1 >= 50.0F)
			{
				float f2x = (this.cosYaw * hNextXZ) - (this.sinYaw * b128);
				float h2 = (hNextXZ * this.sinYaw) + (b128 * this.cosYaw);

				if (h2 >= 50.0F)
				{
					float f3x = (this.cosYaw * hNextZ) - (this.sinYaw * a128);
					float h3 = (hNextZ * this.sinYaw) + (a128 * this.cosYaw);

					if (h3 >= 50.0F)
					{
						boolean renderFlag = Client.renderFlag;

						Game.drawQuadRaw(context, tile, tileX, tileZ,
							lhsPlus, rhsPlus, rhsPlus128, lhsPlus128,
							f0x, f1x, f2x, f3x,
							h0, h1, h2, h3);
					}
				}
			}
		}
	}

	@Override
	public final void projectVertices(Movement context, TileState state, int level, int tileCount)
	{
		StreamState view = Rasterizer.viewport;

		if (view.minMatch == 1)
		{
			return;
		}

		int vertexCount = state.vertexX.length;

		for (int index = 0; index < vertexCount; index++)
		{
			float dx = state.vertexX[index] - this.originX;
			float dz0 = state.vertexZ[index] - this.originZ;
			float dz1 = state.vertexY[index] - this.originY;

			float x = this.cosPitch * dx + this.sinPitch * dz0;
			float y = this.cosPitch * dz0 - this.sinPitch * dx;
			float zOut = this.cosYaw * dz1 - this.sinYaw * y;
			float z = this.sinYaw * dz1 + this.cosYaw * y;

			// One vertex nearer than 50 returns from the whole method, so emitVertices is skipped
			// for this state.
			if (z < 50.0F)
			{
				return;
			}

			if (state.cache != null)
			{
				TileState.viewX[index] = (int) x;
				TileState.viewY[index] = (int) zOut;
				TileState.viewZ[index] = (int) z;
			}

			StreamState gameView = Rasterizer.viewport;
			// Perspective divide: windowSize 512, x 100 and z 400 give an offset of 128 from
			// matchLength.
			TileState.screenX[index] = gameView.matchLength + gameView.windowSize * x / z;
			TileState.screenY[index] = gameView.hashHead + gameView.windowSize * zOut / z;
			TileState.screenDepth[index] = Game.normalizeDepth(z);
		}

		Game.emitVertices(context, state, level, tileCount);
	}
}
