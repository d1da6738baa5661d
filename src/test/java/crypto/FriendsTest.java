/*
 * Writes friend records into a byte stream in the layout readFriends parses and feeds them to a
 * FriendList. Entries are then looked up in its ObjectPool by NameKey. Next, an add-friend call
 * queues a packet through a ChunkWriter, and the test reads back its size byte and name. Last, a
 * list that includes the new name is read again.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.render.ChunkWriter;
import app.render.Game;
import app.render.NameKey;
import app.render.NodeList;
import app.render.ObjectPool;
import app.render.PacketBuffer;
import app.render.PooledStream;
import app.render.PriorityEntry;
import app.render.SoundEffect;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import osrs.Client;
import ui.WidgetEvent;

/** The friends list the server sends is read and shown; a friend added by name comes back in it. */
@RunWith(RobolectricTestRunner.class)
public final class FriendsTest {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private void string(String text) throws IOException {
        // Strings go out as ISO-8859-1 bytes with a zero terminator, so an empty string is a
        // single zero byte.
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.writeByte(0);
    }

    /** One record: not renamed, the name, no previous name, the world, rank 0, logged in on a world. */
    private void friend(String name, int world) throws IOException {
        out.writeByte(0);
        string(name);
        string("");
        out.writeShort(world);
        out.writeByte(0);
        // The online byte is 1 only for a world above 0; the world text, a byte and an int follow
        // only then, and a world of 0 writes none of them.
        out.writeByte(world > 0 ? 1 : 0);
        if (world > 0) {
            string("World " + world);
            out.writeByte(0);
            out.writeInt(0);
        }
        string("");
    }

    private void read(FriendList social) {
        PacketBuffer packet = new PacketBuffer(bytes.toByteArray());
        social.readFriends(bytes.size(), packet);
        // The stream is emptied so the next group of records is read on its own.
        bytes.reset();
    }

    @Test
    public void friendsListIsReadAndAnAddedFriendComesBack() throws IOException {
        FriendList social = new FriendList(Game.nameEncoding);
        ObjectPool friends = (ObjectPool) social.primaryQueue;
        // The cycle set here is the value expected later in friendCycle.
        Client.cycle = 12;
        friend("Bob", 301);
        friend("Carol", 0);

        read(social);

        assertEquals(2, friends.count);
        // "bob" finds the record named "Bob", and "dave" later finds "Dave", so name lookups are
        // expected to ignore case.
        PriorityEntry bob = (PriorityEntry) friends.find(new NameKey("bob"));
        assertEquals(301, bob.selected);
        assertTrue(bob.visible);
        PriorityEntry carol = (PriorityEntry) friends.find(new NameKey("Carol"));
        assertEquals(0, carol.selected);
        assertFalse(carol.visible);
        assertEquals(2, social.capacity);
        assertEquals(12, WidgetEvent.transmits().friendCycle);

        Client.packetWriter = new ChunkWriter();
        Client.packetWriter.queue = new NodeList();
        Client.packetWriter.filter = new SoundEffect(new int[4]);
        // The writer must have its queue and filter set before this call, because the packet is
        // queued through Client.packetWriter.
        social.addFriend("Dave");

        // After the packet's code: the size byte and the name.
        PooledStream sent = (PooledStream) Client.packetWriter.queue.takeFirst();
        PacketBuffer body = new PacketBuffer(sent.buffer.data);
        body.position = 228932457;
        // 5 is "Dave" (4 bytes) plus its zero terminator.
        assertEquals(5, body.readUnsignedByte());
        assertEquals("Dave", body.readString());

        friend("Bob", 301);
        friend("Carol", 0);
        friend("Dave", 0);
        // The list is read in full again; the count rising from 2 to 3 shows the added name came
        // back, offline with world 0.
        read(social);

        assertEquals(3, friends.count);
        assertEquals(0, ((PriorityEntry) friends.find(new NameKey("dave"))).selected);
    }
}
