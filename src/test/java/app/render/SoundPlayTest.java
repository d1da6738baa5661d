/*
 * Plays sound effects through PcmPlayer while a ShadowAudioTrack listener copies every written PCM
 * byte into pcm. Each test chooses Game.soundArchive, triggers a sound and calls pump. pump lets
 * PcmPlayer write once and returns the left channel, which the test judges by its peak and by its
 * frequency from sign changes. startOutput clears the mixer streams and the track before each
 * test, so sounds from an earlier test are not mixed in.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.map.region.BoxLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import js5server.Js5Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import osrs.Client;

/**
 * Sound effects (J23) from the stand-in's data to the AudioTrack: an effect the server sends, and
 * a loc's area sound while the listener stands near it.
 */
@RunWith(RobolectricTestRunner.class)
public final class SoundPlayTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Robolectric calls this for each AudioTrack write; the bytes pile up in pcm until pump resets
     * it.
     */
    final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.writeBytes(data);

    @Before
    public void startOutput() {
        ShadowAudioTrack.addAudioDataListener(listener);
        Client.clientSettings = new ClientSettings();
        Game.mixer.streams.clear();
        PcmPlayer.track = null;
        PcmPlayer.start();
    }

    @After
    public void stopOutput() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void theServersEffectPlaysItsSynthTone() throws Exception {
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        try {
            // Fills Client.archives from the local server into a fresh cache folder. The server is
            // closed even if loading fails, since later steps only read the loaded archives.
            UpdateServerTest.load(server.server.getLocalPort(), tmp.newFolder("cache"));
        } finally {
            server.close();
        }
        Game.soundArchive = Client.archives[3];
        // What the sound-effect packet leads to: sound 1 once, at full volume.
        assertNotNull(SceneEntity.loadModel(1, 255, 0));
        short[] left = pump();
        assertTrue(peak(left) > 30000);
        assertEquals(440, frequency(left), 10);
    }

    @Test
    public void aLocsAreaSoundPlaysOnlyWhileTheListenerIsNear() throws Exception {
        Archive sounds = new Archive(false, true);
        sounds.files = new Object[3][];
        sounds.files[2] = new Object[] {new byte[0], Files.readAllBytes(new File("stubs/js5data/3/2/1").toPath())};
        Game.soundArchive = sounds;
        LocType2 loc = new LocType2();
        // Opcode 78: sound 2 within 1 tile; opcode 93: fade in and out over 2 ticks.
        loc.decode(new PacketBuffer(new byte[] {78, 0, 2, 1, 0, 93, 0, 0, 2, 0, 0, 2, 0}));
        IntrusiveList locs = new IntrusiveList();
        // Shifting by 7 turns tile numbers into 128-unit coordinates, so the box spans tiles 10 to
        // 12 on both axes.
        locs.addLast(new BoxLayout(0, 10 << 7, 10 << 7, 12 << 7, 12 << 7, loc));

        // At tile (20, 20) the listener is far from the box and the output stays silent.
        SceneEntity.tickAll(locs, 0, 20 << 7, 20 << 7, 1);
        assertEquals(0, peak(pump()));
        // At (12, 11) the listener is inside the box, so sound 2 plays and its peak passes 12000.
        SceneEntity.tickAll(locs, 0, 12 << 7, 11 << 7, 1);
        short[] left = pump();
        assertTrue(peak(left) > 12000);
        assertEquals(660, frequency(left), 15);
        // Walking off: the sound fades out over its two ticks and leaves the mixer.
        for (int tick = 0; tick < 3; tick++) {
            // At (14, 11) the listener is two tiles past the box edge, beyond its 1-tile range.
            // Three ticks cover the two-tick fade with one to spare.
            SceneEntity.tickAll(locs, 0, 14 << 7, 11 << 7, 1);
        }
        assertEquals(0, peak(pump()));
    }

    /** Lets the output write its next frames and returns the left channel of what it wrote. */
    short[] pump() {
        pcm.reset();
        PcmPlayer.pump();
        byte[] data = pcm.toByteArray();
        short[] left = new short[data.length / 4];
        for (int i = 0; i < left.length; i++) {
            // Frames are interleaved stereo, four bytes each, left first, as little-endian 16-bit
            // samples; bytes 0x34 then 0x12 give 0x1234. The low byte is masked with 255 so its
            // sign does not spread into the high byte.
            left[i] = (short) (data[4 * i] & 255 | data[4 * i + 1] << 8);
        }
        return left;
    }

    static int peak(short[] samples) {
        int peak = 0;
        for (short s : samples) {
            peak = Math.max(peak, Math.abs(s));
        }
        return peak;
    }

    /** The tone's frequency from its sign changes, two a period. */
    static double frequency(short[] samples) {
        int changes = 0;
        for (int i = 1; i < samples.length; i++) {
            changes += (samples[i - 1] < 0) != (samples[i] < 0) ? 1 : 0;
        }
        // Sign changes over two give whole periods, which are divided by the duration
        // samples.length / Game.sampleRate. For example, 88 changes over a fifth of a second of
        // samples give 44 × 5 = 220 Hz.
        return changes / 2.0 * Game.sampleRate / samples.length;
    }
}
