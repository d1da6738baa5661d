/*
 * Advances an AnimState through its sequence definition and reports what happened as bit flags. An
 * optional LootSpawner plays each frame's sounds as that frame is entered.
 */
package app.map.region;

import app.render.AnimState;
import app.render.LootSpawner;
import app.render.ObjectDefinition4;

/**
 * Steps sequence playback on by whole game cycles.
 */
public final class AnimationTicker {
    /** The sequence reached its last frame and wrapped or stopped. */
    public static final int ENDED = 0x1;
    /** The frame changed. */
    public static final int FRAME_CHANGED = 0x2;
    /** The sequence does not loop (its scale is -1), so it is finished. */
    public static final int FINISHED = 0x8;

    /**
     * Advances state by cycles game cycles and returns the ENDED, FRAME_CHANGED and FINISHED bits
     * that apply. A frame sequence stays on each frame for its modelTypes entry in cycles (at
     * least 1); a curve sequence (isVarpEnabled) moves one frame a cycle over offsetY - offsetX
     * frames. Past the end a looping sequence steps back scale frames; one that does not loop
     * stays on its last frame. spawner plays the sounds of every frame entered. The rules are
     * inferred from the callers (random start frames, the loop step of LocType2).
     */
    public static int advance(AnimState state, int cycles, LootSpawner spawner) {
        ObjectDefinition4 sequence = state.definition;
        // With no sequence or no elapsed cycles, this returns 0 and leaves the state untouched.
        if (sequence == null || cycles <= 0) {
            return 0;
        }
        int length;
        if (sequence.isVarpEnabled()) {
            length = sequence.offsetY - sequence.offsetX;
        } else {
            length = sequence.modelIds == null ? 0 : sequence.modelIds.length;
        }
        if (length <= 0) {
            // A sequence with no frames reports ENDED | FINISHED without changing the state.
            return ENDED | FINISHED;
        }

        int flags = 0;
        // Cycles build up in frameCycle. The loop below spends them frame by frame until too few
        // remain for the current frame.
        state.frameCycle += cycles;
        while (true) {
            int duration = sequence.isVarpEnabled() ? 1 : Math.max(1, sequence.modelTypes[state.frame]);
            // Example: modelTypes {3, 2}, frame 0, frameCycle 0, cycles 4. frameCycle becomes 4
            // and frame 0 spends 3, leaving 1. Frame 1 needs 2, so FRAME_CHANGED returns with
            // frameCycle 1.
            if (state.frameCycle < duration) {
                return flags;
            }
            state.frameCycle -= duration;
            ++state.frame;
            flags |= FRAME_CHANGED;
            if (state.frame >= length) {
                flags |= ENDED;
                // A scale of 0, a negative scale or one larger than the length stops the sequence
                // on its last frame and clears frameCycle, so leftover cycles are dropped.
                if (sequence.scale <= 0 || sequence.scale > length) {
                    state.frame = length - 1;
                    state.frameCycle = 0;
                    return flags | FINISHED;
                }
                // Example: with length 4 and scale 2, frame 4 wraps back to 2. The clamp below
                // keeps the frame from going negative.
                state.frame -= sequence.scale;
                if (state.frame < 0) {
                    state.frame = 0;
                }
            }
            // Sounds play after each step, including a wrap, but not on the finishing step, which
            // returns first.
            if (spawner != null) {
                spawner.spawnDrop(sequence, state.frame);
            }
        }
    }
}
