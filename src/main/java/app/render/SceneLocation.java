/*
 * Represents one placed scene object with a primary and a secondary animation, and builds its
 * model on demand. The constructor can carry animation progress and varbit state over from the
 * node it replaces, so a rebuilt object does not restart its animation. findModel steps the
 * primary animation by the client cycles elapsed since its last call, then calls buildModelAt.
 * buildModelAt picks the type variant through resolveVariant and places the model at the averaged
 * terrain height. updateVarbit stores the varbit index and value that resolveVariant later reads.
 */
package app.render;

import app.map.region.AnimationTicker;
import app.map.region.SceneDefaults;
import app.util.Stepper;
import osrs.Client;

public final class SceneLocation extends SceneNode {
	public final int x;
	public final int y;
	public final int plane;
	public final int sizeX;
	public final int rotation;
	public final MapView owner;
	public final int locId;
	/**
	 * Stays -1 until a varbit is bound, and while it is -1 resolveVariant returns null.
	 */
	public int varbitIndex;
	public int varbitValue;
	public final AnimState primaryAnim;
	public final AnimState secondaryAnim;
	public boolean animated;
	/**
	 * Client cycle of the last animation step; findModel uses the gap since then as the step size.
	 */
	public int lastCycle;
	public Movement scene;

	public SceneLocation(final MapView owner, final int locId, final int sizeX, final int rotation, final int plane, final int x, final int y, final int sequenceId, final boolean randomizeFrame,
			final SceneNode sceneNode) {
		super();
		this.varbitIndex = -1;
		this.scene = owner.grid;
		if (sceneNode instanceof SceneLocation) {
			this.varbitIndex = ((SceneLocation) sceneNode).varbitIndex;
			this.varbitValue = ((SceneLocation) sceneNode).varbitValue;
		}
		this.owner = owner;
		this.locId = locId;
		this.sizeX = sizeX;
		this.rotation = rotation;
		this.plane = plane;
		this.x = x;
		this.y = y;
		this.primaryAnim = new AnimState();
		this.secondaryAnim = new AnimState();
		if (sequenceId != -1) {
			this.primaryAnim.setSequence(sequenceId);
			this.secondaryAnim.setSequence(sequenceId);
			final ObjectDefinition4 sequence = this.primaryAnim.definition;
			// Set one cycle back, so the first findModel advances the animation by exactly one
			// cycle.
			this.lastCycle = Client.cycle - 1;
			// A random start frame is chosen only when asked for and when the sequence's scale is
			// not -1. The first branch also randomizes frameCycle within that frame's length; the
			// second does not.
			if (randomizeFrame && sequence.scale != -1) {
				if (!sequence.isVarpEnabled()) {
					this.primaryAnim.frame = (int) (Math.random() * this.primaryAnim.definition.modelIds.length);
					this.primaryAnim.frameCycle = (int) (Math.random() * this.primaryAnim.definition.modelTypes[this.primaryAnim.frame]);
				}
				else {
					this.primaryAnim.frame = (int) (Math.random() * (this.primaryAnim.definition.offsetY - this.primaryAnim.definition.offsetX));
				}
			}
			// When the old node ran the same sequence, its primary progress and lastCycle are kept
			// only if shadowScale is 0, and its secondary is always kept. For a different
			// sequence, the secondary takes the old secondary if the old definition has no visible
			// models, and the old primary otherwise.
			if (sceneNode instanceof SceneLocation) {
				if (((SceneLocation) sceneNode).primaryAnim.id == sequenceId) {
					if (sequence.shadowScale == 0) {
						this.primaryAnim.copyFrom(((SceneLocation) sceneNode).primaryAnim);
						this.lastCycle = ((SceneLocation) sceneNode).lastCycle;
					}
					this.secondaryAnim.copyFrom(((SceneLocation) sceneNode).secondaryAnim);
				}
				else if (((SceneLocation) sceneNode).primaryAnim.definition != null && !((SceneLocation) sceneNode).primaryAnim.definition.hasVisibleModels()) {
					this.secondaryAnim.copyFrom(((SceneLocation) sceneNode).secondaryAnim);
				}
				else {
					this.secondaryAnim.copyFrom(((SceneLocation) sceneNode).primaryAnim);
				}
			}
		}
	}

	@Override
	public final Model findModel(final int n) {
		LocType2 type = LocType2.load(this.locId);
		if (type.multiLocIds != null) {
			type = this.resolveVariant(type);
		}
		final AnimState primaryAnim = this.primaryAnim;
		if (type != null) {
			int n2;
			int n3;
			// Odd rotations swap width and height (5 and 7 are 1 and 3 mirrored, for a type 2 wall).
			if ((this.rotation & 1) == 0) {
				n2 = type.width;
				n3 = type.height;
			}
			else {
				n2 = type.height;
				n3 = type.width;
			}
			// Centre in fine units, 128 per tile: x 10 with width 2 gives 1280 + 128 = 1408.
			final int n4 = (this.x << 7) + (n2 << 6);
			final int n5 = (this.y << 7) + (n3 << 6);
			final int cycle = Client.cycle;
			final int n6 = cycle - this.lastCycle;
			this.lastCycle = cycle;
			// The shared spawner carries this object's owner and centre through the advance call,
			// and its owner is cleared right after.
			Game.lootSpawner.owner = this.owner;
			Game.lootSpawner.dropX = n4;
			Game.lootSpawner.dropY = n5;
			Game.lootSpawner.enabled = false;
			final FrameSource frameSource = ObjectDefinition4.frameSource;
			final int flags = AnimationTicker.advance(primaryAnim, n6, Game.lootSpawner);
			Game.lootSpawner.owner = null;
			// The sequence is dropped when the advance reports both bit 0x1 and bit 0x8.
			if ((flags & 0x1) != 0x0 && (flags & 0x8) != 0x0) {
				primaryAnim.setSequence(-1);
			}
		}
		// Reached even when no variant resolved, since buildModelAt repeats the type lookup
		// itself.
		return this.buildModelAt(SceneDefaults.DEFAULTS, primaryAnim);
	}

	@Override
	public final boolean isEnabled() {
		LocType2 type = LocType2.load(this.locId);
		if (type.multiLocIds != null) {
			type = type.getMultiLoc();
		}
		if (type == null) {
			return false;
		}
		final AnimState primaryAnim = this.primaryAnim;
		// An active animation showing a visible frame in either slot is enough. Otherwise the
		// static model decides, and it counts only if it has vertex alpha.
		if (primaryAnim.isActive() && primaryAnim.definition.isVisible(primaryAnim.frame)) {
			return true;
		}
		final AnimState secondaryAnim;
		if ((secondaryAnim = this.secondaryAnim).isActive() && secondaryAnim.definition.isVisible(secondaryAnim.frame)) {
			return true;
		}
		final Model animatedModel = type.getAnimatedModel(SceneDefaults.DEFAULTS, this.sizeX, this.rotation, null, 0, 0, 0, null, -1);
		return animatedModel != null && animatedModel.vertexAlpha != null;
	}

	@Override
	public final int getOffset() {
		AnimState animState;
		if ((animState = this.primaryAnim) == null) {
			animState = this.secondaryAnim;
		}
		if (animState == null) {
			return 0;
		}
		if (animState.isActive()) {
			return animState.definition.ambient;
		}
		return 0;
	}

	public final LocType2 resolveVariant(final LocType2 locType2) {
		if (this.varbitIndex != -1) {
			int n = -1;
			final int varpId = locType2.varpId;
			if (varpId != -1) {
				final int varbitValue = this.varbitValue;
				final boolean featureFlag = Client.featureFlag;
				if (varpId >= 0 && varpId < Game.varbitTable.length) {
					final int n2 = Game.varbitTable[varpId];
					if (n2 == 0) {
						throw new IndexOutOfBoundsException(Stepper.concat("Varbit ", varpId, " does not exist"));
					}
					// low byte is the lowest bit of the varbit, the next byte its highest bit
					final int n3 = n2 & 0xFF;
					// For a table entry whose low byte is 4 and next byte is 7, the value is
					// shifted right by 4 and masked with BitMasks.masks[3].
					n = (varbitValue >> n3 & BitMasks.masks[((n2 >> 8 & 0xFF) - n3)]);
				}
				else {
					throw new IndexOutOfBoundsException(Stepper.concat("Varbit ", varpId, " does not exist"));
				}
			}
			else if (locType2.varpIdSecondary != -1) {
				n = this.varbitValue;
			}
			int n4;
			// A value in range picks that entry, and a negative or too large value falls to the
			// last entry. With four entries, 5 picks index 3, and an entry of -1 yields null.
			if (n >= 0 && n < locType2.multiLocIds.length - 1) {
				n4 = locType2.multiLocIds[n];
			}
			else {
				n4 = locType2.multiLocIds[locType2.multiLocIds.length - 1];
			}
			if (n4 != -1) {
				return LocType2.load(n4);
			}
		}
		return null;
	}

	public final Model buildModelAt(final SceneDefaults sceneDefaults, final AnimState animState) {
		LocType2 type = LocType2.load(this.locId);
		if (type.multiLocIds != null) {
			type = this.resolveVariant(type);
		}
		if (type == null) {
			return null;
		}
		int n3;
		int n2;
		if ((this.rotation & 1) == 0) {
			n2 = type.width;
			n3 = type.height;
		}
		else {
			n2 = type.height;
			n3 = type.width;
		}
		final Movement scene = this.scene;
		final int offset = scene.padding;
		// Scene height arrays are padded, so tile coordinates are shifted by the scene's padding
		// before indexing.
		final int n4 = this.x + offset;
		final int n5 = this.y + offset;
		// Offsets of the four height samples on each axis. A 1 by 1 object samples offsets 0 and 1
		// on both axes, while a 2 by 2 object samples the single point at offset 1 four times.
		final int n6 = (n3 >> 1) + n5;
		final int n7 = (n3 + 1 >> 1) + n5;
		final int[][] heights = scene.heights[this.plane];
		final int[] row = heights[(n2 >> 1) + n4];
		final int n8 = row[n6] + row[n7];
		final int[] row2 = heights[(n2 + 1 >> 1) + n4];
		// average height of the four tiles around the centre
		final int height = n8 + row2[n6] + row2[n7] >> 2;
		return type.getAnimatedModel(sceneDefaults, this.sizeX, this.rotation, heights, (n4 << 7) + (n2 << 6), height,
				(n3 << 6) + (n5 << 7), animState.definition, animState.frame);
	}

	/**
	 * Caches the varbit for the object's type. A varp-linked table entry gives the index entry >>
	 * 16, and a secondary id is used as the index itself. varbitValue is then read from
	 * BitMasks.bitsB at that index. Types without multiLocIds leave both fields unchanged.
	 */
	public final void updateVarbit() {
		LocType2 load = LocType2.load(this.locId);
		if (load.multiLocIds != null) {
			final int varpId = load.varpId;
			if (varpId != -1) {
				final boolean featureFlag = Client.featureFlag;
				if (varpId >= 0 && varpId < Game.varbitTable.length) {
					final int n = Game.varbitTable[varpId];
					if (n == 0) {
						throw new IndexOutOfBoundsException(Stepper.concat("Varbit ", varpId, " does not exist"));
					}
					this.varbitValue = BitMasks.bitsB[this.varbitIndex = n >> 16];
				}
				else {
					throw new IndexOutOfBoundsException(Stepper.concat("Varbit ", varpId, " does not exist"));
				}
			}
			else if (load.varpIdSecondary != -1) {
				this.varbitValue = BitMasks.bitsB[this.varbitIndex = load.varpIdSecondary];
			}
		}
	}
}
