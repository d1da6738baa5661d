/*
 * Installs a ChunkWriter as the client's packet writer and reads its pendingBytes after each call
 * to MusicQueue.sendSongEvent. The calls run with no listeners, with two listeners, with music at
 * volume 0, and with song -1. The listeners list is static, so the test clears it at both ends.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

/** The song event goes to the game server once per listener, only while music plays. */
@RunWith(RobolectricTestRunner.class)
public class SongEventTest {

    @Test
    public void onePacketPerListenerAndNoneWhenMuted() {
        ChunkWriter writer = new ChunkWriter();
        writer.queue = new NodeList();
        writer.filter = new SoundEffect(new int[4]);
        Client.packetWriter = writer;
        MusicQueue.listeners.clear();
        MusicQueue.sendSongEvent(5);
        // With no listeners nothing is written.
        assertEquals(0, writer.pendingBytes);

        MusicQueue.listeners.add(new SongListener() { });
        MusicQueue.listeners.add(new SongListener() { });
        MusicQueue.sendSongEvent(5);
        // Each packet is its code byte and the int.
        assertEquals(10, writer.pendingBytes);

        // Music volume 0, and song -1 at full volume, both leave the count at 10, so neither sends
        // a packet.
        Game.audioSettings.musicVolume = 0;
        MusicQueue.sendSongEvent(6);
        Game.audioSettings.musicVolume = 255;
        MusicQueue.sendSongEvent(-1);
        assertEquals(10, writer.pendingBytes);
        // Cleared so later tests start with no listeners.
        MusicQueue.listeners.clear();
    }
}
