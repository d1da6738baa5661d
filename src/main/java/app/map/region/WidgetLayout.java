/*
 * A scene entity that follows an Actor2: the actor's plane serves as both layer and tier, its
 * tileSize as both dimensions, and its definition's frame and bone data as the starting location.
 * When the definition has alternateIds, update resolves it again and swaps in the resolved data.
 * It sets started when that resolution returns null or when location.baseX changes.
 */
package app.map.region;

import app.render.Actor2;
import app.render.ObjectDefinition2;
import app.render.SceneEntity;

public final class WidgetLayout extends SceneEntity {
	public final Actor2 widget;

	public WidgetLayout(final Actor2 widget) {
		super(widget.plane, widget.definition.frameData, widget.definition.boneData);
		this.widget = widget;

		// Only resolve multi-loc backed definitions once at creation if needed.
		final ObjectDefinition2 def = widget.definition;
		if (def.alternateIds != null) {
			final ObjectDefinition2 resolved = def.resolveAlternate();
			// A null resolution during construction keeps the base definition's data and, unlike
			// update, does not set started.
			if (resolved != null) {
				this.setLocation(resolved.frameData, resolved.boneData);
			}
		}
	}

	@Override
	public int getSizeX() {
		return this.widget.tileSize;
	}

	@Override
	public int getSizeY() {
		return this.widget.tileSize;
	}

	@Override
	public void update() {
		final Actor2 w = this.widget;
		if (w == null) {
			return;
		}

		final ObjectDefinition2 def = w.definition;
		// Once the definition is gone, the entity unlinks itself from SceneEntity.pendingQueue and
		// stops updating.
		if (def == null) {
			this.unlink();
			return;
		}

		// Only multi-loc definitions require per-frame re-resolution.
		if (def.alternateIds == null) {
			return;
		}

		final ObjectDefinition2 resolved = def.resolveAlternate();
		if (resolved == null) {
			this.started = true;
			return;
		}

		final int prevAnimId = this.location.baseX;
		this.setLocation(resolved.frameData, resolved.boneData);
		if (this.location.baseX != prevAnimId) {
			this.started = true;
		}
	}

	@Override
	public int getLayer() {
		return this.widget.plane;
	}

	@Override
	public int getTier() {
		return this.widget.plane;
	}
}
