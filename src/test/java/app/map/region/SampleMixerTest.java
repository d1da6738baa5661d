/*
 * Builds a SampleMixer with one playing voice whose stream is queued on the mixer's SyncedQueue,
 * then stops it in two ways. Stopping with a fade moves the voice into finishing, and tick()
 * counts it down until it leaves both finishing and the queue. Stopping at once unlinks the stream
 * straight away. The queue's streams list is circular around a sentinel, so sentinel.next being
 * the sentinel itself means the list is empty.
 */
package app.map.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.render.Easing;
import app.render.ModelDefinition3;
import app.render.SoundSource;
import app.render.SyncedQueue;
import app.render.TextRange;
import org.junit.Test;
import sound.Voice;

/** Stopping an ambient sound set: at once, or by fading its voices out first. */
public class SampleMixerTest {

    static SampleMixer playing() {
        SampleMixer mixer = new SampleMixer();
        mixer.lock = new SyncedQueue();
        ModelDefinition3 set = new ModelDefinition3();
        set.indices = new int[] {4};
        // A width of 2 sets the two-tick fade that fadingVoicesLeaveTheMixerOnceSilent counts
        // down.
        set.transform = new FontDefaults();
        set.transform.secondaryWidth = 2;
        set.transform.secondaryFont = Easing.VALUES[0];
        set.shape = new TextRange();
        // start() runs before any voice exists, so the voice and its queued stream are attached by
        // hand afterwards.
        mixer.start(set, false, true);
        // Eight zero samples, so the voice is silent from the start.
        Voice voice = new Voice(new SoundSource(22050, new short[8], 0, 8, false, false), 200, -1);
        mixer.lock.enqueue(voice.stream);
        mixer.voices[0] = voice;
        return mixer;
    }

    @Test
    public void fadingVoicesLeaveTheMixerOnceSilent() {
        SampleMixer mixer = playing();
        Voice voice = mixer.voices[0];
        mixer.stop(true);
        // The source is cleared at once, and only the voice's fade carries on.
        assertNull(mixer.source);
        assertEquals(1, mixer.finishing.size());
        // Still queued while it fades over the two ticks of the set's fade-out.
        mixer.tick(200, 1);
        assertSame(voice.stream, mixer.lock.streams.sentinel.next);
        mixer.tick(200, 1);
        // On the third tick the fade is over, and the voice leaves finishing and the queue
        // together.
        mixer.tick(200, 1);
        assertEquals(0, mixer.finishing.size());
        assertSame(mixer.lock.streams.sentinel, mixer.lock.streams.sentinel.next);
    }

    @Test
    public void stoppingAtOnceUnlinksTheStreams() {
        SampleMixer mixer = playing();
        mixer.stop(false);
        assertEquals(0, mixer.finishing.size());
        assertSame(mixer.lock.streams.sentinel, mixer.lock.streams.sentinel.next);
    }
}
