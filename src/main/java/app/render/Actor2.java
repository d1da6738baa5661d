/*
 * Represents an actor whose look comes from an ObjectDefinition2 and whose path and animation
 * state come from Actor. findModel builds the render model from the primary, alternate or fallback
 * animation target. It builds it through the definition or, when sequenceOverride asks for
 * mirroring, through the npc that Client.getMirrorNpc returns. It stores the model's extentNeg in
 * heightOffset, which getOffset reads back. Setting transformed switches findModel, getWalkSpeed,
 * getHeight and getAnimationTracker to a flattened, fog-tinted, slowed form. updateDefinition only
 * compares against the held definition and queues events on Client's lists.
 */
package app.render;

import osrs.Client;

public final class Actor2 extends Actor {
	public static int defaultScaleX;
	public static int defaultScaleY;

	static {
		defaultScaleX = 1;
		defaultScaleY = 1;
	}

	public ObjectDefinition2 definition;
	public ModelOptions secondarySequence;
	public ModelOptions sequenceOverride;
	public RestRequest maskBuffer;
	public boolean transformed;
	/**
	 * One quad owned by this actor, refilled from definition.fogColor by both findModel and
	 * getAnimationTracker, so the object getAnimationTracker returns changes whenever either runs
	 * again; it starts with all four channels at 0.
	 */
	public final ByteQuad colorBuffer;
	public boolean active = false;
	public String text = "";
	public int spriteHeight = 31;
	/**
	 * The sequences the npc shows standing and walking, as the NPC update gives them; -1 for none.
	 */
	public int standAnimation = -1;
	public int walkAnimation = -1;

	public Actor2(int index) {
		super(index);
		ByteQuad quad = new ByteQuad(0b00000000);
		quad.hue = 0;
		quad.saturation = 0;
		quad.lightness = 0;
		quad.amount = 0;
		colorBuffer = quad;
	}

	@Override
	public final float getWalkSpeed() {
		if (transformed) {
			return 0.01F;
		}
		return 1.0F;
	}

	@Override
	public final int getOffset() {
		// ambientSoundId serves as the base here; -1 selects heightOffset, the extentNeg stored by
		// the last findModel, and getAnimationHeight is added either way.
		int s = definition.ambientSoundId;
		if (s == -1) {
			s = heightOffset;
		}
		return s + getAnimationHeight();
	}

	@Override
	public final boolean isEnabled() {
		return definition.clipped;
	}

	/**
	 * Direction codes step from pathXs[0], pathYs[0]: 0 (-1,+1), 1 (0,+1), 2 (+1,+1), 3 (-1,0), 4
	 * (+1,0), 5 (-1,-1), 6 (0,-1), 7 (+1,-1); any other code pushes the same tile again. For
	 * example i = 7 from (10, 20) pushes (11, 19).
	 */
	public final void walkInDirection(int i, OverlayKind type) {
		int j = pathXs[0];
		int k = pathYs[0];
		if (i == 0) {
			j--;
			k++;
		}

		if (i == 1) {
			k++;
		}

		if (i == 2) {
			j++;
			k++;
		}

		if (i == 3) {
			j--;
		}

		if (i == 4) {
			j++;
		}

		if (i == 5) {
			j--;
			k--;
		}

		if (i == 6) {
			k--;
		}

		if (i == 7) {
			j++;
			k--;
		}

		// A running secondary sequence whose definition has movementMode 1 is cancelled before the
		// step is queued.
		AnimState actorAnimation = secondaryTarget;
		if (actorAnimation.isActive() && actorAnimation.definition.movementMode == 1) {
			actorAnimation.setSequence(-1);
		}
		pushPathStep(j, k, type);
	}

	/**
	 * A null argument queues nothing. With no definition held yet, an ActorSpawned event is queued
	 * and the method returns; otherwise a DefinitionChanged event carrying the current definition
	 * is queued only when the ids differ.
	 */
	public final void updateDefinition(ObjectDefinition2 def) {
		if (def == null) {
			Client.instance.eventBus.getClass();
			return;
		}

		if (definition == null) {
			events.ActorSpawned e = new events.ActorSpawned(this);
			Client.spawnEvents.add(e);
			return;
		}

		if (def.id != definition.id) {
			events.DefinitionChanged r = new events.DefinitionChanged(this, definition);
			Client.changeEvents.add(r);
		}
	}

	/**
	 * The mask buffer is created from the current definition on first use; its result and status
	 * arrays are then written at the same index, so i must fit both.
	 */
	public final void setMaskEntry(int i, int value, short status) {
		if (maskBuffer == null) {
			maskBuffer = new RestRequest(definition);
		}
		RestRequest mask = maskBuffer;
		((int[]) mask.result)[i] = value;
		((short[]) mask.status)[i] = status;
	}

	@Override
	public final TransitionType getTransition() {
		if (!definition.smoothShading) {
			return TransitionType.TYPE_CROSS;
		}
		return TransitionType.TYPE_FADE_IN;
	}

	@Override
	public final Model findModel(int ztree) {
		if (definition == null) {
			return null;
		}

		// Only when both targets are null is fallbackTarget used, and an empty fallback yields no
		// model; a missing target passes a null definition and frame -1 to the builder.
		AnimState animzone = getPrimaryTarget();
		AnimState tileAnim = getAltTarget(animzone);
		if (animzone == null && tileAnim == null) {
			tileAnim = fallbackTarget;
			if (tileAnim.isEmpty()) {
				return null;
			}
		}

		ObjectDefinition4 layerDef = animzone == null ? null : animzone.definition;
		ObjectDefinition4 effectDef = tileAnim == null ? null : tileAnim.definition;
		int layerFrame = animzone == null ? -1 : animzone.frame;
		int effectFrame = tileAnim == null ? -1 : tileAnim.frame;
		Model model;

		// With a mirroring override the model comes from the mirror npc's appearance, and none is
		// built when there is no such npc.
		if (sequenceOverride != null && sequenceOverride.mirror) {
			Npc npc = Client.getMirrorNpc();
			if (npc != null) {
				model = npc.appearance.createModel(layerDef, layerFrame, effectDef, effectFrame);
			} else {
				model = null;
			}
		} else {
			model = definition.buildModel(layerDef, layerFrame, effectDef, effectFrame, sequenceOverride);
		}

		if (model != null) {
			model.computeBounds();
			// getOffset falls back on this value when the definition's ambientSoundId is -1.
			heightOffset = model.extentNeg;
			int faces = model.faceCount;

			if (definition.sizeScale == 1) {
				model.outline = true;
			}

			ByteQuad animQueue = tint;
			int clock;

			// The tint applies only while Client.cycle lies in the half-open window
			// [recolorStartCycle, recolorEndCycle) and its amount is above 0; otherwise any
			// earlier frame tint is cleared.
			if (animQueue.amount > 0 && (clock = Client.cycle) >= recolorStartCycle && clock < recolorEndCycle) {
				model.setAnimFrame(animQueue, (short) faces);
			} else {
				model.animFrame = null;
			}

			// Transformed actors are flattened to a hundredth of their height and lowered by 5,
			// matching getWalkSpeed and getHeight.
			if (transformed) {
				int combined = definition.fogColor;
				int[] table = Game.hslToRgb;
				ByteQuad colors = colorBuffer;

				// fogColor unpacks into 6 bits of hue from bit 10, 3 bits of saturation from bit 7
				// and the low 7 bits of lightness, with amount fixed at 127; for example 0x1234
				// gives hue 4, saturation 4, lightness 52.
				colors.hue = (byte) (combined >> 10 & 0b00111111);
				colors.saturation = (byte) (combined >> 7 & 0b00000111);
				colors.lightness = (byte) (combined & 0b01111111);
				colors.amount = (byte) 0b01111111;

				model.setAnimFrame(colors, (short) model.faceCount);

				for (int index = 0; index < model.vertexCount; index++) {
					model.vertexY[index] *= 0.01F;
				}

				model.offsetY(-5);
			}

			return model;
		}

		return null;
	}

	@Override
	public final boolean hasModel() {
		if (definition == null) {
			return false;
		}

		// A transparent actor counts as having a model without building one. Otherwise an
		// unanimated model is built by the same mirror or definition route as findModel, and it
		// counts only if it has per-vertex alpha.
		if (isTransparent()) {
			return true;
		}

		Model model;
		if (sequenceOverride != null && sequenceOverride.mirror) {
			Npc npc = Client.getMirrorNpc();
			if (npc != null) {
				model = npc.appearance.createModel(null, -1, null, -1);
			} else {
				model = null;
			}
		} else {
			model = definition.buildModel(null, 1, null, 1, sequenceOverride);
		}

		return model != null && model.vertexAlpha != null;
	}

	@Override
	public final boolean isRunning() {
		return definition != null;
	}

	@Override
	public final int getWidth() {
		// The width stays 0 up to and including the cycle stored in hiddenUntilCycle.
		if (hiddenUntilCycle >= Client.cycle) {
			return 0;
		}

		return definition.zoom;
	}

	@Override
	public final ByteQuad getAnimationTracker() {
		// Fills and returns the shared colorBuffer exactly as findModel does, or returns null when
		// not transformed.
		if (transformed) {
			int combined = definition.fogColor;
			int[] table = Game.hslToRgb;
			ByteQuad colors = colorBuffer;

			colors.hue = (byte) (combined >> 10 & 0b00111111);
			colors.saturation = (byte) (combined >> 7 & 0b00000111);
			colors.lightness = (byte) (combined & 0b01111111);
			colors.amount = (byte) 0b01111111;
			return colors;
		}
		return null;
	}

	@Override
	public final int getHeight() {
		if (transformed) {
			return -5;
		}
		return 0;
	}
}
