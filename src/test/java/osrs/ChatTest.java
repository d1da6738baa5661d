/*
 * Fills the cache from the JS5 server and sets up the Client statics and a queueing packet writer,
 * then sends a public chat line. It builds a player-update frame by hand around the encoded line
 * taken from that packet and passes it to PlayerSync.readFrame for a single active holder. The
 * test then checks the speaker's overhead text and cycle, chat history channel 2, and the recorded
 * chat cycle.
 */
package osrs;

import static org.junit.Assert.assertEquals;

import app.map.region.MessageCodec;
import app.render.BitBuffer;
import app.render.ChatHistory;
import app.render.ChunkWriter;
import app.render.NameKey;
import app.render.NodeList;
import app.render.Npc;
import app.render.PacketBuffer;
import app.render.PlayerLook;
import app.render.PlayerSync;
import app.render.PooledStream;
import app.render.SoundEffect;
import app.render.UpdateServerTest;
import app.ui.UrlOpener;
import java.io.File;
import java.util.ArrayList;
import js5server.Js5Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ui.WidgetEvent;

/** Public chat: the line sent to the server comes back in a player's update block and is shown. */
@RunWith(RobolectricTestRunner.class)
public final class ChatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sentLineComesBackOverTheSpeakerAndInTheChatHistory() throws Exception {
        // The chat code comes from the update-server stand-in's data, as the client loads it.
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        UpdateServerTest.load(server.server.getLocalPort(), tmp.newFolder("cache"));
        // Closed once the cache is loaded, since only the local copy is read after this.
        server.close();
        Client.instance = new Client();
        Client.initSocial();
        Client.urlOpener = new UrlOpener(null);
        Client.packetWriter = new ChunkWriter();
        Client.packetWriter.queue = new NodeList();
        Client.packetWriter.filter = new SoundEffect(new int[4]);

        MessageCodec.sendPublic("hello, world");

        // The server's side: the packet's size byte, then the line it puts in the update block.
        PooledStream sent = (PooledStream) Client.packetWriter.queue.takeFirst();
        byte[] data = sent.buffer.data;
        int size = data[1] & 255;
        // data[0] is the packet's code and data[1] its size, so the body is the position minus
        // those two bytes.
        assertEquals(sent.position - 2, size);

        // One active player (slot 1) with an update and no move, then its block: mask 256 (two
        // mask bytes), colour and effect 0, privilege 0, not automatic, the length and the line.
        PacketBuffer frame = new PacketBuffer(new byte[100]);
        frame.writeByte(0xC0);
        frame.writeByte(2);
        frame.writeByte(1);
        frame.writeShort(0);
        frame.writeByte(0);
        frame.writeByte(0);
        // The length byte carries the size plus 128.
        frame.writeByte(size + 128);
        for (int i = 0; i < size; i++) {
            // Copies the encoded line, data[2] through data[1 + size], unchanged into the update
            // block.
            frame.writeByte(data[2 + i]);
        }
        int length = frame.position * -661977895;
        BitBuffer packet = new BitBuffer(100);
        packet.data = frame.data;
        // The BitBuffer reads the frame's own byte array from the start.
        packet.position = 0;
        PlayerSync sync = new PlayerSync();
        sync.activeCount = 1;
        sync.activeIds[0] = 1;
        sync.holders[1].packedRegion = -1;
        Npc speaker = new Npc(1);
        speaker.nameKey = new NameKey("Alice");
        speaker.appearance = new PlayerLook();
        // The Npc joins holder 1's components; its NameKey is what appears as the sender in the
        // history.
        sync.holders[1].components.add(speaker);
        // This cycle is the value expected later in chatCycle.
        Client.cycle = 40;

        sync.readFrame(length, packet);

        // The sent "hello, world" is shown as "Hello, world", with its first letter capitalised.
        assertEquals("Hello, world", speaker.label);
        assertEquals(150, speaker.overheadTextCycle);
        // Channel 2 of ChatHistory.channels holds the public line, which is the first entry of its
        // list.
        ChatHistory line = (ChatHistory) ((ArrayList) ChatHistory.channels.get(2)).get(0);
        assertEquals("Alice", line.sender);
        assertEquals("Hello, world", line.text);
        assertEquals(40, WidgetEvent.transmits().chatCycle);
    }
}
