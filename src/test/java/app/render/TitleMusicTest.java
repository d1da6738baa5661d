package app.render;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import js5server.Js5Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import osrs.Client;
import osrs.GameShell;
import ps.ferox.mobile.android.FeroxActivity;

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
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            for (int i = 0; i + 1 < data.length; i += 2) {
                peak.accumulateAndGet(Math.abs((short) (data[i] & 255 | data[i + 1] << 8)), Math::max);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        stopShell();
        // Songs an earlier start left playing stop, so only this start's title song can sound.
        MusicQueue.startFade(0, 0);
        Client.gameState = 0;
        Game.initialized = false;
        try {
            Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/").putExtra("js5", "127.0.0.1")
                .putExtra("js5port", String.valueOf(server.server.getLocalPort()));
            Robolectric.buildActivity(FeroxActivity.class, intent).setup();
            for (int i = 0; i < 300 && peak.get() < 4000; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue("peak " + peak.get(), peak.get() >= 4000);
        } finally {
            stopShell();
            server.close();
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    /** Stops the shell an earlier start left running (one runs per process) and clears the stop, so a start runs anew. */
    static void stopShell() throws InterruptedException {
        if (GameShell.instance != null) {
            GameShell.killTime = System.currentTimeMillis();
            for (int i = 0; i < 300 && !GameShell.killed; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        GameShell.instance = null;
        GameShell.killed = false;
        GameShell.killTime = 0L;
    }
}
