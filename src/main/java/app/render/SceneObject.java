/*
 * Represents an animated placed object whose model comes from its LocType and whose animation
 * cursor starts on that type's sequence. findModel takes the current frame's model and rotates it
 * in the Y-Z plane by a table angle. isEnabled and getOffset report visibility and ambient from
 * the running sequence. The static projectToScreen turns an entity or a tile into a scene-space
 * point with ground height. When the entity is on a map carried by a player, it is placed through
 * that player's frame.
 */
package app.render;

import app.map.region.SortUtil;
import app.util.Entity;
import osrs.Client;

public final class SceneObject extends SceneNode {

	public final int id;

	public int startX;

	public int startY;

	public final int minX;

	public final int minY;

	public final int minZ;

	public int curX;

	public int curY;

	public final int maxX;

	public final int maxY;

	public final int modelId;

	public final int sizeX;

	public final int sizeY;

	public final int sizeZ;

	public final int flags;

	public int animIndex;

	public int frame;

	public boolean fading = false;

	public final AnimState cursor = new AnimState();

	public double dx;

	public double dy;

	public double dz;

	public double rotation;

	public SceneObject(int id, int startX, int startY, int minX, int minY, int minZ, int curX, int curY, int maxX, int maxY, int modelId, int sizeX, int sizeY, int sizeZ, int flags) {
		this.id = id;
		this.startX = startX;
		this.startY = startY;
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.curX = curX;
		this.curY = curY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.modelId = modelId;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		this.flags = flags;
		// The type is loaded here to start the cursor on its animation sequence.
		LocType type = LocType.load(modelId);
		this.cursor.setSequence(type.animationId);
	}

	public static Vector3 projectToScreen(int entityId, int x, int y, int plane, EntityList entities) {
		MapView map = null;
		Vector3 point = null;
		// A positive id looks up a shape-cache entry at id - 1 and a negative id a sprite-cache
		// Npc at -id - 1. An id of 0 goes straight to the tile fallback.
		if (entityId != 0) {
			Entity entity;
			if (entityId > 0) {
				int index = entityId - 1;
				map = Game.findMap(index, entities);
				entity = (Entity) map.shapeCache.get(index);
			} else {
				int index = -entityId - 1;
				map = SortUtil.findMap(index, entities);
				entity = (Npc) map.spriteCache.get(index);
			}

			if (entity != null) {
				Actor actor = (Actor) entity;
				ArchiveEntry position;
				if (Game.map == map) {
					position = new ArchiveEntry(actor.getPlane(), actor.sceneX, actor.sceneY);
				} else {
					// The entity's map may be carried by a player on the main map; without one,
					// the entity's own coordinates are used.
					Player owner = (Player) Game.map.worldEntities.get(map.layers);
					if (owner == null) {
						position = new ArchiveEntry(actor.getPlane(), actor.sceneX, actor.sceneY);
					} else {
						// Rotate the offset around the owner's position
						Offset offset = owner.position;
						int originX = offset.x;
						int originY = offset.y;
						int ownerPlane = owner.getViewSize();
						// Offsets are measured from the owner's region origin in 64-tile blocks
						// plus its definition's width and length.
						int relX = actor.sceneX - (owner.region.width * 64 + owner.objectDef.width);
						int relY = actor.sceneY - (owner.region.height * 64 + owner.objectDef.length);
						// Angle units make 2048 a full turn. For example, x1 of 512 gives -pi/2,
						// which turns an offset of (10, 0) into (0, -10).
						double angle = (double) (-offset.x1) * Math.PI / 1024.0;
						double cos = Math.cos(angle);
						double sin = Math.sin(angle);
						double rotatedX = (double) relX * cos - (double) relY * sin;
						double rotatedY = (double) relX * sin + (double) relY * cos;
						position = new ArchiveEntry(ownerPlane, (int) rotatedX + originX, (int) rotatedY + originY);
					}
				}

				Vector3[] pool = Vector3.pool;
				// Vector3 instances are reused from a locked pool and zeroed before use.
				synchronized (Vector3.pool) {
					if (Vector3.poolSize == 0) {
						point = new Vector3();
					} else {
						point = pool[--Vector3.poolSize];
						point.x = point.y = point.z = 0.0F;
					}
				}

				// Only the horizontal position is set here; point.y receives the height at the
				// end.
				point.x = (float) position.x;
				point.z = (float) position.y;
			}
		}

		// Reached when entityId is 0 or no entity was found. The tile x, y is made relative to its
		// map and converted to scene units.
		if (point == null) {
			map = entities.findAt(x, y);
			x -= map.offsetX;
			y -= map.offsetY;
			Player owner = (Player) entities.sentinel.worldEntities.get(map.layers);
			if (owner != null) {
				point = owner.toLocal((int) ArchiveEntry.toSceneCoord(x), (int) ArchiveEntry.toSceneCoord(y));
			} else {
				point = Game.obtainVec3(ArchiveEntry.toSceneCoord(x), 0.0F, ArchiveEntry.toSceneCoord(y));
			}
		}

		int sceneX = (int) point.x;
		int sceneY = (int) point.z;
		if (Client.sceneFlag) {
			;
		}

		// Height is the ground at the point. When the map is carried by a player, the main map's
		// ground under that player is added.
		int height = map.sampleLevel(sceneX, sceneY, plane);
		Player anchor = (Player) Game.map.worldEntities.get(map.layers);
		if (anchor != null) {
			sceneX = anchor.position.x;
			sceneY = anchor.position.y;
			int anchorPlane = anchor.getViewSize();
			height += Game.map.sampleLevel(sceneX, sceneY, anchorPlane);
		}

		point.y = (float) height;
		return point;
	}

	/**
	 * Returns null when the cursor is empty or the frame has no model; when check is 1118481 or
	 * more, those cases throw instead. Otherwise each vertex is rotated in the Y-Z plane using
	 * 16.16 fixed-point sine and cosine at animIndex and truncated to whole values. A table entry
	 * with sine 0 and cosine 65536 would leave the vertices unchanged.
	 */
	@Override
	public Model findModel(int check) {
		if (this.cursor.isEmpty()) {
			if (check >= 1118481) {
				throw new IllegalStateException();
			} else {
				return null;
			}
		} else {
			LocType type = LocType.load(this.modelId);
			Model model = type.getModelForFrame(this.cursor.frame);
			if (model != null) {
				int sin = Model.sinTable[this.animIndex];
				int cos = Model.cosTable[this.animIndex];

				for (int i = 0; i < model.vertexCount; i++) {
					float[] vertexY = model.vertexY;
					int oldY = (int) vertexY[i];
					float[] vertexZ = model.vertexZ;
					int oldZ = (int) vertexZ[i];
					vertexZ[i] = (int) (oldY * sin + oldZ * cos) >> 16;
					vertexY[i] = (int) (oldY * cos - oldZ * sin) >> 16;
				}

				// Called after the vertices have been rewritten in place.
				model.invalidate();
				return model;
			} else {
				if (check >= 1118481) {
					throw new IllegalStateException();
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Enabled when the running sequence shows its current frame; otherwise only when the base
	 * model has per-vertex alpha.
	 */
	@Override
	public boolean isEnabled() {
		AnimState state = this.cursor;
		if (state.isActive() && state.definition.isVisible(state.frame)) {
			return true;
		} else {
			LocType type = LocType.load(this.modelId);
			Model model = type.getModel();
			return model == null ? false : model.vertexAlpha != null;
		}
	}

	/**
	 * Ambient of the active sequence, or 0 when none is active.
	 */
	@Override
	public int getOffset() {
		AnimState state = this.cursor;
		return state.isActive() ? state.definition.ambient : 0;
	}

}
