package app.render;

/**
 * Moves sequence playback (AnimState) on by elapsed client cycles.
 */
public final class AnimationTicker {

	/** A frame other than the current one was entered. */
	public static final int FRAME_CHANGED = 1;
	/** The sequence ran past its last frame and does not loop. */
	public static final int FINISHED = 8;

	private AnimationTicker() {
	}

	/**
	 * Advances state by cycles through its sequence: modelTypes holds each frame's length in
	 * cycles, and scale (when not -1) is the frame playback loops back to past the last one;
	 * without it the state stays on the last frame and FRAME_CHANGED with FINISHED is returned. Each frame entered is
	 * handed to the spawner (its drops and sounds keyed by frame). Returns FRAME_CHANGED and
	 * FINISHED bits; 0 for a state without a sequence. Frame lengths of 0 count as 1.
	 */
	public static int advance(AnimState state, int cycles, LootSpawner spawner) {
		ObjectDefinition4 sequence = state.definition;
		if (sequence == null || sequence.modelTypes == null || sequence.modelTypes.length == 0) {
			return 0;
		}
		int[] lengths = sequence.modelTypes;
		int flags = 0;
		state.frameCycle += cycles;
		while (state.frameCycle >= Math.max(1, lengths[Math.min(state.frame, lengths.length - 1)])) {
			state.frameCycle -= Math.max(1, lengths[Math.min(state.frame, lengths.length - 1)]);
			int next = state.frame + 1;
			if (next >= lengths.length) {
				if (sequence.scale < 0 || sequence.scale >= lengths.length) {
					state.frameCycle = 0;
					return flags | FRAME_CHANGED | FINISHED;
				}
				next = sequence.scale;
			}
			state.frame = next;
			flags |= FRAME_CHANGED;
			if (spawner != null) {
				spawner.spawnDrop(sequence, next);
			}
		}
		return flags;
	}
}
