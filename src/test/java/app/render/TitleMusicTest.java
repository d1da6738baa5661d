/*
 * Starts the whole client as a FeroxActivity pointed at a local Js5Server. It listens to every
 * AudioTrack write until some sample reaches magnitude 4000. The shell is stopped before and
 * after, and the finally block always releases the server and listener.
 */
package app.render;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import js5server.Js5Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import osrs.Client;
import ps.ferox.mobile.android.FeroxActivity;
import ps.ferox.mobile.android.WorldListTest;

/**
 * The title music: started from the program's start against the update-server stand-in, the
 * title screen's song reaches the sound output as audible PCM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public final class TitleMusicTest {

    @Test
    public void theTitleSongReachesTheAudioTrack() throws Exception {
        AtomicInteger peak = new AtomicInteger();
        // Reads each buffer as little-endian 16-bit samples and keeps the largest magnitude.
        // accumulateAndGet keeps the maximum atomically, since the audio writes and the waiting
        // test may run on different threads.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            for (int i = 0; i + 1 < data.length; i += 2) {
                peak.accumulateAndGet(Math.abs((short) (data[i] & 255 | data[i + 1] << 8)), Math::max);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        // Stops any shell an earlier test left running before the static state is reset.
        WorldListTest.stopShell();
        // Songs an earlier start left playing stop, so only this start's title song can sound.
        MusicQueue.startFade(0, 0);
        // Game state and initialization are reset so the activity's start begins from the first
        // state.
        Client.gameState = 0;
        Game.initialized = false;
        try {
            // The extras give the codebase, the server host and the server's port, all as strings.
            Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/").putExtra("js5", "127.0.0.1")
                .putExtra("js5port", String.valueOf(server.server.getLocalPort()));
            Robolectric.buildActivity(FeroxActivity.class, intent).setup();
            // waitFor can give up without success, so the assert after it reports the peak
            // actually reached.
            WorldListTest.waitFor(() -> peak.get() >= 4000);
            assertTrue("peak " + peak.get(), peak.get() >= 4000);
        } finally {
            WorldListTest.stopShell();
            server.close();
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
