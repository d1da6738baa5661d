/*
 * Each test logs into a fresh GameSession, and the login waits until the map grid is ready and a
 * local player exists. An AudioTrack listener records the mixed sound from the start so tones can
 * be measured with amplitude. The tests cover the sound effect and the well's tone, the friends
 * list with an added friend and a delayed login notice, the clan channel's members and settings,
 * and typed chat plus another player's line. After each test the listener is removed and the
 * session closed.
 */
package osrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import app.render.Camera;
import app.render.ChatHistory;
import app.render.Game;
import app.render.LinkNode;
import app.render.LocType;
import app.render.NameKey;
import app.render.NamedItem;
import app.render.Npc;
import app.render.ObjectPool;
import app.render.PacketBuffer;
import app.render.PriorityEntry;
import app.render.ResourceEntry;
import app.render.SceneEntity;
import app.render.SymbolTable;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import ps.ferox.mobile.android.GameView;
import ps.ferox.mobile.android.WorldListTest;

/**
 * What the game server sends after the login, from the start: a sound effect and a loc's area
 * sound (J23), the friends list and the clan channel (J22), and public chat sent and said.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class GamePacketsTest {

    /**
     * Created in logIn and closed in stop, so each test gets its own servers and client.
     */
    GameSession session;
    /** Every frame written to the AudioTrack since the login: the left channel's bytes. */
    final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Frames come in 4-byte steps and only bytes 0 and 1 of each are kept; the i + 3 bound skips a
     * trailing partial frame.
     */
    final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        // The test body reads pcm under the same lock, so it never sees a half-appended frame.
        synchronized (pcm) {
            for (int i = 0; i + 3 < data.length; i += 4) {
                pcm.write(data[i]);
                pcm.write(data[i + 1]);
            }
        }
    };

    @Before
    public void logIn() throws Exception {
        session = new GameSession();
        // The listener is registered before the login so the sound effect played early is
        // captured.
        ShadowAudioTrack.addAudioDataListener(listener);
        LoginTest.logIn("hello", "secret");
        assertTrue(WorldListTest.waitFor(() -> Game.map != null && Game.map.grid.ready && Game.localPlayer != null));
    }

    @After
    public void stop() throws Exception {
        ShadowAudioTrack.removeAudioDataListener(listener);
        session.close();
    }

    @Test
    public void theSentEffectPlaysAndTheWellSoundsWhileThePlayerStandsByIt() throws Exception {
        // The well, three tiles west of the start tile, loops sound 2 (660 Hz) while the player
        // stands within three tiles of it.
        assertTrue(WorldListTest.waitFor(() -> {
            // The list is circular with a sentinel: walking starts at sentinel.next and stops on
            // returning to it, and the wait ends once any entity has a model.
            for (LinkNode node = Game.map.activeList.sentinel.next; node != Game.map.activeList.sentinel; node = node.next) {
                if (((SceneEntity) node).primaryModel != null) {
                    return true;
                }
            }
            return false;
        }));
        int cycle = Client.cycle;
        // Waiting 20 more client cycles lets the well's loop play long enough to measure.
        assertTrue(WorldListTest.waitFor(() -> Client.cycle > cycle + 20));
        short[] left;
        synchronized (pcm) {
            byte[] data = pcm.toByteArray();
            left = new short[data.length / 2];
            for (int i = 0; i < left.length; i++) {
                // Little-endian 16-bit: the low byte is masked unsigned and the high byte keeps
                // its sign, so 0x00, 0x80 gives -32768.
                left[i] = (short) (data[2 * i] & 255 | data[2 * i + 1] << 8);
            }
        }
        // Somewhere since the login the effect, sound 1, plays its 440 Hz tone at full volume;
        // the title song (a 220 Hz square playing A, C and E) stays far below that there.
        int window = 2048;
        double effect = 0;
        // at + window <= length drops a final partial window.
        for (int at = 0; at + window <= left.length; at += window) {
            effect = Math.max(effect, amplitude(left, at, window, 440));
        }
        // The threshold is 20000 against a 16-bit full scale of 32767.
        assertTrue("440 Hz at " + effect, effect > 20000);
        // At the end the well's tone sounds: the median over the last 16 windows, a turn of the
        // song, whose A sounds at 660 Hz too, a third as loud, in 6 of them.
        double[] well = new double[16];
        for (int i = 0; i < well.length; i++) {
            // Window i ends (i * 2048) samples before the end, so at least 16 * 2048 = 32768
            // samples must have been recorded, or the start index goes negative.
            well[i] = amplitude(left, left.length - (i + 1) * window, window, 660);
        }
        java.util.Arrays.sort(well);
        // After sorting, well[8] > 10000 holds only if at least 8 of the 16 windows exceed 10000,
        // so a few loud or quiet song windows cannot decide it.
        assertTrue("660 Hz at " + well[8], well[8] > 10000);
    }

    @Test
    public void theFriendsListArrivesAndAnAddedFriendComesBack() throws Exception {
        // The friends list lives in the primaryQueue of LocType.sharedLoader, the same FriendList
        // type FriendsTest reads directly.
        ObjectPool friends = (ObjectPool) LocType.sharedLoader.primaryQueue;
        assertTrue(WorldListTest.waitFor(() -> friends.count == 2));
        PriorityEntry alice = (PriorityEntry) friends.find(new NameKey(GameServer.OTHER_NAME));
        assertEquals(1, alice.selected);
        assertTrue(alice.visible);
        PriorityEntry bob = (PriorityEntry) friends.find(new NameKey("Bob"));
        assertEquals(0, bob.selected);
        assertFalse(bob.visible);
        // The client's own ticks from here, so the friend is added on its thread, as the friends
        // list's add button (a script widget) would.
        WorldListTest.stopShell();
        LocType.sharedLoader.addFriend("Dave");
        // A 15-second limit with 20 ms sleeps keeps the loop from hanging if the friend never
        // comes back.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && friends.count < 3) {
            Client.instance.doCycle();
            Thread.sleep(20);
        }
        assertEquals(3, friends.count);
        assertEquals(0, ((PriorityEntry) friends.find(new NameKey("dave"))).selected);
        // Bob logs in on world 1 (a record as readFriends reads it: not renamed, the names, the
        // world, rank 0, online, the world's text, byte and int, the trailing text); the client's
        // tick posts the notice once its five seconds have passed, and not before.
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // 17 bytes: 0 (not renamed), "Bob" plus 0, 0 (empty previous name), 0 1 (world 1), 0
        // (rank), 1 (online), 0 (empty world text), 0 (byte), four zeros (int), 0 (trailing text).
        new DataOutputStream(record).write(new byte[] {0, 'B', 'o', 'b', 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0});
        LocType.sharedLoader.readFriends(record.size(), new PacketBuffer(record.toByteArray()));
        Client.instance.doCycle();
        // One tick right after the record must not post the notice yet.
        assertFalse(chat(5).contains(": Bob has logged in."));
        // Moving Camera.clockOffset forward lets the client's clock pass the notice's delay
        // without waiting in real time.
        Camera.clockOffset += 12000;
        Client.instance.doCycle();
        assertTrue(chat(5).toString(), chat(5).contains(": Bob has logged in."));
    }

    /** The chat history's lines of the type as "sender: text", newest first. */
    static List<String> chat(int type) {
        List<String> lines = new ArrayList<>();
        Object channel = ChatHistory.channels.get(type);
        // A channel that was never created reads as an empty list instead of null.
        for (Object line : channel == null ? new ArrayList() : (ArrayList) channel) {
            lines.add(((ChatHistory) line).sender + ": " + ((ChatHistory) line).text);
        }
        return lines;
    }

    @Test
    public void theClanChannelArrivesAndThenItsUpdateAddsAndRemovesAMember() throws Exception {
        // The wait holds until version 2, after the update has added and removed a member.
        assertTrue(WorldListTest.waitFor(() -> Client.clanChannels[0] != null && Client.clanChannels[0].version == 2L));
        ResourceEntry channel = Client.clanChannels[0];
        List<String> names = new ArrayList<>();
        for (Object member : channel.entries) {
            names.add(((NamedItem) member).definition.toString());
        }
        // The logged-in name "hello" comes first, followed by the other player and the added
        // Carol.
        assertEquals(List.of("hello", GameServer.OTHER_NAME, "Carol"), names);
        SymbolTable settings = Client.symbolTables[0];
        assertEquals(3, settings.count);
        assertEquals(2, settings.findIndex("carol"));
        // The settings table has 3 entries, finds "carol" at index 2, and has no entry for "bob".
        assertEquals(-1, settings.findIndex("bob"));
    }

    @Test
    public void typedChatComesBackOverThePlayerAndTheOtherPlayerSaysALine() throws Exception {
        // The virtual keyboard map turns each character into its key events, and each event is fed
        // through translateKey as real input would be.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("hello there".toCharArray())) {
            GameView.translateKey(event);
        }
        // Enter is sent as a separate down and up pair, which is what sends the typed line.
        GameView.translateKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        GameView.translateKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Npc local = Game.localPlayer;
        // Typed "hello there" comes back capitalised as "Hello there".
        assertTrue(WorldListTest.waitFor(() -> "Hello there".equals(local.label)));
        assertTrue(local.overheadTextCycle > 0);
        Npc other = (Npc) Game.map.spriteCache.get(GameServer.OTHER);
        assertTrue(WorldListTest.waitFor(() -> "Nice day by the well.".equals(other.label)));
        List<String> lines = chat(2);
        // Lines come from chat(2), formatted as "sender: text".
        assertTrue(lines.toString(), lines.contains("hello: Hello there"));
        assertTrue(lines.toString(), lines.contains(GameServer.OTHER_NAME + ": Nice day by the well."));
    }

    /** The amplitude of the frequency's sine in length samples from start (Goertzel). */
    static double amplitude(short[] samples, int start, int length, double frequency) {
        // Goertzel coefficient 2cos(2πf/fs) for the client's sample rate.
        double coefficient = 2 * Math.cos(2 * Math.PI * frequency / Game.sampleRate);
        double previous = 0;
        double before = 0;
        for (int i = start; i < start + length; i++) {
            // Recurrence s[n] = x[n] + c * s[n-1] - s[n-2], keeping only the last two states.
            double value = samples[i] + coefficient * previous - before;
            before = previous;
            previous = value;
        }
        // Squared magnitude at the target frequency from the final two states.
        double power = previous * previous + before * before - coefficient * previous * before;
        // Scaling by 2 / length turns the magnitude into a sine amplitude, so a full-scale sine
        // centred on the frequency measures close to 32767.
        return 2 * Math.sqrt(power) / length;
    }
}
