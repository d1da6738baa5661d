/*
 * Tracks one world entity's position and a short history of recent targets, and converts points
 * between world coordinates and the entity's rotated frame. The constructor registers the entity
 * in Client.trackedEntities and fills ten reusable path nodes. moveTo pushes each new target onto
 * the front of that history, or collapses it through resetTo when the target is off the view.
 * toLocal and toWorld build the same transform from position and orientation and undo each other's
 * steps.
 */
package app.render;

import osrs.Client;

public final class Player extends LinkNode implements Locatable
{

	public ObjectDef objectDef;
	public int type;
	public boolean moving;
	/**
	 * Index 0 holds the newest target and indexes 1 to pathLength hold older ones. Nodes are moved
	 * around but never replaced.
	 */
	public final RootSolver[] pathNodes;
	public int pathLength;
	public final PathInterpolator hitMarkers;
	public boolean dirtyFlag;
	public int interactingIndex;
	public final Offset position;
	public final MapView region;
	public final AnimState moveQueue;
	public final AnimState waypoints;
	public int stance;
	public Mode moveType;
	public int idleCounter;

	public Player(int type, MapView region) {
		this.moving = false;
		Client.trackedEntities.add(this);
		this.position = new Offset();
		this.type = 0;
		this.pathNodes = new RootSolver[10];
		this.pathLength = 0;
		this.interactingIndex = 0;
		this.moveType = Mode.NONE;
		this.stance = 31;
		this.hitMarkers = new PathInterpolator();
		this.dirtyFlag = false;
		this.moveQueue = new AnimState();
		this.waypoints = new AnimState();
		this.idleCounter = 0;
		this.type = type;
		this.region = region;
		this.pathLength = 0;

		// Each node needs its own Offset, because moveTo and resetTo copy into node data.
		for (int index = 0; index < 10; ++index) {
			RootSolver node = this.pathNodes[index] = new RootSolver();
			node.data = new Offset();
		}

	}

	@Override
	public final int getY() {
		return this.position.y;
	}

	@Override
	public final int getViewSize() {
		return this.getSize();
	}

	@Override
	public final float getPreciseY() {
		return this.position.y;
	}

	@Override
	public final float getPreciseX() {
		return this.position.x;
	}

	@Override
	public final int getLocalY() {
		return this.position.y;
	}

	@Override
	public final int getLocalX() {
		return this.position.x;
	}

	@Override
	public final int getX() {
		return this.position.x;
	}

	@Override
	public final int getSize() {
		int size;
		// Returns the cursorX of the view registered under interactingIndex, or Game.map's when
		// the index is 0 or no view is found.
		if (this.interactingIndex != 0) {
			MapView interactingView = Client.worldViews.get(this.interactingIndex);
			if (interactingView != null) {
				size = interactingView.cursorX;
			} else {
				return Game.map.cursorX;
			}
		} else {
			return Game.map.cursorX;
		}
		return size;
	}

	/**
	 * A world entity is hidden until its definition is known; the menu skips hidden entities.
	 */
	public final boolean isHidden() {
		return this.objectDef == null;
	}

	public final boolean isFlat() {
		return this.region.grid.z == 0.01F;
	}

	public final void resetTo(Offset target) {
		moving = false;
		position.copyFrom(target);
		((Offset)pathNodes[0].data).copyFrom(target);
		pathLength = 0;
		dirtyFlag = false;
	}

	public final void moveTo(final MapView view, final Offset target) {
		// Target coordinates divided by 128 are checked against the view. Outside it, the entity
		// jumps to the target and its history is cleared.
		if(!view.inBounds(target.x >> 7, target.y >> 7)) {
			this.resetTo(target);
			return;
		}
		int dx = target.x - ((Offset)pathNodes[0].data).x;
		int dy = target.y - ((Offset)pathNodes[0].data).y;
		Math.abs(dx);
		Math.abs(dy);

		// Safeguard to not exceed the array.
		if (pathLength < 9) {
			++pathLength;
		}

		// Moves the node at pathLength to index 0 and shifts the others up one, so with pathLength
		// 2, [A,B,C] becomes [C,A,B]. At the cap of 9, the node at index 9 is reused and the
		// oldest target is dropped.
		for (int index = pathLength; index > 0; --index) {
			RootSolver temp = pathNodes[index];
			pathNodes[index] = pathNodes[index - 1];
			pathNodes[index - 1] = temp;
		}

		((Offset)this.pathNodes[0].data).copyFrom(target);
		this.pathNodes[0].count = Client.cycle;
	}

	public final Vector3 toLocal(int worldX, int worldY) {
		PooledTransform transform = PooledTransform.acquire();
		Matrix4 matrix = Matrix4.acquire();
		Quaternion rotation = transform.matrix;
		// Convert to radians:
		int orientation = this.position.x1;
		// The low 11 bits count 2048ths of a full turn, so 512 becomes π/2 radians.
		float angle = (float)(6.28318530717958624 * (double)(orientation & 2047) / 2048.0D);
		rotation.setYaw(angle);

		transform.translation.setValues((float)this.position.x, 0.0F, (float)this.position.y);

		// The frame origin is the region's width and height times 64 plus the definition's width
		// and length. This reads objectDef, so the definition must be set.
		int offsetX = (this.region.width << 6) + this.objectDef.width;
		int offsetY = (this.region.height << 6) + this.objectDef.length;
		int localX = worldX - offsetX;
		int localY = worldY - offsetY;
		matrix.setFromTransform(transform);
		transform.release();
		Vector3 result = matrix.transformPoint(localX, localY);
		matrix.recycle();
		return result;
	}

	public final Vector3 toWorld(int localX, int localY) {
		PooledTransform transform = PooledTransform.acquire();
		Matrix4 matrix = Matrix4.acquire();
		Quaternion rotation = transform.matrix;
		int orientation = this.position.x1;
		float angle = (float)(6.28318530717958624 * (double)(orientation & 2047) / 2048.0D);
		rotation.setYaw(angle);

		transform.translation.setValues((float)this.position.x, 0.0F, (float)this.position.y);

		matrix.setFromTransform(transform);
		// Inverting the matrix and then adding the offsets reverses toLocal. z receives the second
		// horizontal axis, matching the (x, 0, y) translation.
		matrix.invert();
		transform.release();
		Vector3 result = matrix.transformPoint(localX, localY);
		float offsetX = (float)((this.region.width << 6) + this.objectDef.width);
		float offsetY = (float)((this.region.height << 6) + this.objectDef.length);
		result.x += offsetX;
		result.y += 0.0F;
		result.z += offsetY;
		matrix.recycle();
		return result;
	}

}
