/*
 * A scene entity with a fixed box whose size getters return width and height, while getTier
 * returns left and getLayer returns top. When the LocType2 it is built from carries multiLocIds,
 * update resolves it again through getMultiLoc on each call and swaps in the resolved animation
 * state and frames. It sets started when that resolution gives null or when location.baseX
 * changes.
 */
package app.map.region;

import app.render.LocType2;
import app.render.SceneEntity;

public final class BoxLayout extends SceneEntity {
	public final int left;
	public final int width;
	public final int top;
	public final int height;

	/** Optional multi-loc definition to resolve per-frame. */
	public final LocType2 source;

	public BoxLayout(final int sceneId, final int left, final int width, final int top, final int height,
					  final LocType2 loc) {
		super(sceneId, loc.animationState, loc.animationFrames);
		this.left = left;
		this.width = width;
		this.top = top;
		this.height = height;

		// Only keep a reference when this entity is "multi-loc backed".
		if (loc.multiLocIds != null) {
			this.source = loc;
		} else {
			this.source = null;
		}
	}

	@Override
	public int getSizeX() {
		return this.width;
	}

	@Override
	public int getSizeY() {
		return this.height;
	}

	@Override
	public void update() {
		final LocType2 loc = this.source;
		if (loc == null) {
			return;
		}

		final LocType2 resolved = loc.getMultiLoc();
		if (resolved == null) {
			this.started = true;
			return;
		}

		// baseX is read before setLocation so that a change can be detected once the new data is
		// applied.
		final int prevAnimId = this.location.baseX;
		this.setLocation(resolved.animationState, resolved.animationFrames);
		if (this.location.baseX != prevAnimId) {
			this.started = true;
		}
	}

	@Override
	public int getLayer() {
		return this.top;
	}

	@Override
	public int getTier() {
		return this.left;
	}
}
