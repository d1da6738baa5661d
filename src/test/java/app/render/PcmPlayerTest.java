/*
 * Checks PcmPlayer.mixVoice, which adds one voice stream into an interleaved stereo buffer at the
 * voice's volume and sample rate. Both voices are queued on a SyncedQueue first, because a voice
 * that runs out is taken off that mixer list.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import sound.VoiceStream;

public class PcmPlayerTest {

    /**
     * Two voices add into one mix, each at its volume and its own rate: a looping one starts over
     * at its end, and one that does not loop leaves the mixer at its end.
     */
    @Test
    public void twoVoicesMixAtTheirVolumesAndRates() {
        SyncedQueue mixer = new SyncedQueue();
        VoiceStream loop = new VoiceStream(new SoundSource(22050, new short[] {1000, 2000, 3000}, 0, 3, false, false), 128, true);
        VoiceStream once = new VoiceStream(new SoundSource(11025, new short[] {4000, 4000}, 0, 2, false, false), 255, false);
        mixer.enqueue(loop);
        mixer.enqueue(once);
        // Twelve ints hold six stereo frames, two equal values per frame.
        int[] mix = new int[12];
        PcmPlayer.mixVoice(loop, mix, 6);
        PcmPlayer.mixVoice(once, mix, 6);
        // Frame 0 is 1000 * 128 / 256 = 500 from the loop plus 4000 * 255 / 256 = 3984 from the
        // other voice, giving 4484. The 11025 voice holds each sample for two frames, so it adds
        // for four frames and then stops. The 22050 loop goes 500, 1000, 1500 and wraps back to
        // 500.
        assertArrayEquals(new int[] {4484, 4484, 4984, 4984, 5484, 5484, 4484, 4484, 1000, 1000, 1500, 1500}, mix);
        // Only the looping voice is left in the list: the sentinel points to it, and it points
        // back to the sentinel.
        assertSame(loop, mixer.streams.sentinel.next);
        assertSame(mixer.streams.sentinel, loop.next);
    }
}
