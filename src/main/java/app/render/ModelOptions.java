package app.render;

/**
 * Per-actor changes to an npc's model: other model ids, recolours and retextures, or the local
 * player's look in place of the npc (mirror). variant keeps each changed model apart in the caches.
 */
public final class ModelOptions {
	/** Model ids used instead of the definition's own; null keeps those. */
	public int[] modelIds;
	/** Replacement colours, indexed like the definition's recolorFrom; null keeps its own. */
	public short[] recolorOverride;
	/** Replacement textures, indexed like the definition's retextureFrom; null keeps its own. */
	public short[] retextureOverride;
	/** Set when the look of the local player is drawn instead of the npc. */
	public boolean mirror;
	/** Told apart in the model cache keys. */
	public int variant;
}
