/*
 * Steps a three-frame sequence whose frame lengths match modelTypes (2, 3 and 1 cycles) and checks
 * the frame reached and the flags returned as cycles pass and the sequence ends.
 */
package app.map.region;

import static org.junit.Assert.assertEquals;

import app.render.AnimState;
import app.render.ObjectDefinition4;
import org.junit.Test;

public class AnimationTickerTest {

    @Test
    public void framesLastTheirLengthAndLoopBackByScaleOrFinish() {
        ObjectDefinition4 sequence = new ObjectDefinition4();
        sequence.modelIds = new int[3];
        sequence.modelTypes = new int[] {2, 3, 1};
        sequence.scale = 1;
        AnimState state = new AnimState();
        state.definition = sequence;

        // Two cycles use up frame 0 exactly, so the sequence moves on to frame 1.
        assertEquals(AnimationTicker.FRAME_CHANGED, AnimationTicker.advance(state, 2, null));
        assertEquals(1, state.frame);
        // Frame 1 ends after 3 cycles and frame 2 after 1 more; the end steps back one frame.
        assertEquals(AnimationTicker.FRAME_CHANGED | AnimationTicker.ENDED, AnimationTicker.advance(state, 4, null));
        assertEquals(2, state.frame);

        // With scale -1 the FINISHED flag is also returned, and the frame stays at 2.
        sequence.scale = -1;
        assertEquals(AnimationTicker.FRAME_CHANGED | AnimationTicker.ENDED | AnimationTicker.FINISHED, AnimationTicker.advance(state, 1, null));
        assertEquals(2, state.frame);
    }
}
