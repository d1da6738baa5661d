/*
 * Feeds whole packets for clan slot 1 through the static readers. ResourceEntry.readChannel and
 * SymbolTable.readSettings store a full channel and its settings in Client.clanChannels and
 * Client.symbolTables. readUpdate on each class then applies a list of ops to the stored
 * structure. The order matters: updates need the full structures already in place, and a channel
 * update must carry the stored channel's key. Each reader is given the packet length before the
 * bytes are taken. Afterwards WidgetEvent.transmits() holds Client.cycle as both the channel cycle
 * and the settings cycle.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;
import ui.WidgetEvent;

/** The clan channel and its settings as the server sends them, then an update of each. */
@RunWith(RobolectricTestRunner.class)
public class ClanTest {

    private final PacketBytes bytes = new PacketBytes();

    private static String member(ResourceEntry channel, int index) {
        // Reads a member's name back as text from its definition.
        return ((NamedItem) channel.entries.get(index)).definition.toString();
    }

    @Test
    public void channelAndSettingsTakeTheirUpdates() throws IOException {
        Client.instance = new Client();
        // A fixed cycle, so the values recorded by the readers can be compared.
        Client.cycle = 7;
        // Slot 1: key 77, version 1, named "Clan", two members on worlds 301 and 302.
        bytes.out.writeByte(1);
        bytes.out.writeByte(0);
        bytes.out.writeLong(77L);
        bytes.out.writeLong(1L);
        bytes.string("Clan");
        bytes.out.writeByte(0);
        bytes.out.writeByte(0);
        bytes.out.writeByte(0);
        // Each member is a name, a rank byte and a world number.
        bytes.out.writeShort(2);
        bytes.string("Owner");
        bytes.out.writeByte(126);
        bytes.out.writeShort(301);
        bytes.string("Second");
        bytes.out.writeByte(0);
        bytes.out.writeShort(302);
        // The reader is told the packet length, read from PacketBytes before the bytes are taken.
        int size = bytes.size();
        ResourceEntry.readChannel(size, bytes.take());
        // Settings of slot 1, version 2 with names: two members, the first the owner.
        bytes.out.writeByte(1);
        bytes.out.writeByte(2);
        bytes.out.writeByte(2);
        bytes.out.writeInt(0);
        bytes.out.writeInt(0);
        bytes.out.writeShort(2);
        bytes.out.writeByte(0);
        bytes.string("Clan");
        bytes.out.write(new byte[5]);
        bytes.string("Owner");
        bytes.out.writeByte(126);
        bytes.out.writeInt(0);
        bytes.string("Second");
        bytes.out.writeByte(0);
        bytes.out.writeInt(0);
        size = bytes.size();
        SymbolTable.readSettings(size, bytes.take());

        // Channel update: add "Newbie" on world 303, then remove member 1.
        bytes.out.writeByte(1);
        bytes.out.writeLong(77L);
        // Version 2 replaces the channel's version 1.
        bytes.out.writeLong(2L);
        // Op 1 adds a member and op 2 removes one, using the same bytes that NamedEntryOp and
        // RemoveOp read in ClanOpsTest.
        bytes.out.writeByte(1);
        bytes.out.writeByte(255);
        bytes.string("Newbie");
        bytes.out.writeShort(303);
        bytes.out.writeByte(0);
        bytes.out.writeInt(0);
        bytes.out.writeByte(2);
        bytes.out.writeShort(1);
        bytes.out.writeByte(0);
        bytes.out.writeByte(255);
        size = bytes.size();
        ResourceEntry.readUpdate(size, bytes.take());
        // Settings update: the same two changes.
        bytes.out.writeByte(1);
        bytes.out.writeByte(1);
        bytes.out.writeByte(255);
        bytes.string("Newbie");
        bytes.out.writeByte(3);
        bytes.out.writeShort(1);
        size = bytes.size();
        SymbolTable.readUpdate(size, bytes.take());

        ResourceEntry channel = Client.clanChannels[1];
        assertEquals(2, channel.entries.size());
        assertEquals("Owner", member(channel, 0));
        assertEquals("Newbie", member(channel, 1));
        // The world number ends up in sortIndex.
        assertEquals(303, ((NamedItem) channel.entries.get(1)).sortIndex);
        assertEquals(2L, channel.version);
        SymbolTable settings = Client.symbolTables[1];
        assertEquals(2, settings.count);
        // Lookup ignores case, and Second was removed, so it is not found.
        assertEquals(1, settings.findIndex("newbie"));
        assertEquals(-1, settings.findIndex("second"));
        // Both cycles equal the Client.cycle set above.
        assertEquals(7, WidgetEvent.transmits().clanChannelCycle);
        assertEquals(7, WidgetEvent.transmits().clanSettingsCycle);

        // An update for another channel's key leaves this one as it is.
        bytes.out.writeByte(1);
        // Key 78 does not match the stored channel's key 77, so the update is ignored.
        bytes.out.writeLong(78L);
        bytes.out.writeLong(3L);
        bytes.out.writeByte(2);
        bytes.out.writeShort(0);
        bytes.out.writeByte(0);
        bytes.out.writeByte(255);
        size = bytes.size();
        ResourceEntry.readUpdate(size, bytes.take());
        assertEquals(2, channel.entries.size());
        // A channel packet with the slot alone leaves the channel.
        bytes.out.writeByte(1);
        // With length 1, the slot byte alone clears slot 1.
        ResourceEntry.readChannel(1, bytes.take());
        assertNull(Client.clanChannels[1]);
    }
}
