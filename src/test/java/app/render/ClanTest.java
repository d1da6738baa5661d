package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;
import ui.WidgetEvent;

/** The clan channel and its settings as the server sends them, then an update of each. */
@RunWith(RobolectricTestRunner.class)
public class ClanTest {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private void string(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.writeByte(0);
    }

    private PacketBuffer take() {
        PacketBuffer buffer = new PacketBuffer(bytes.toByteArray());
        bytes.reset();
        return buffer;
    }

    private static String member(ResourceEntry channel, int index) {
        return ((NamedItem) channel.entries.get(index)).definition.toString();
    }

    @Test
    public void channelAndSettingsTakeTheirUpdates() throws IOException {
        Client.instance = new Client();
        Client.cycle = 7;
        // Slot 1: key 77, version 1, named "Clan", two members on worlds 301 and 302.
        out.writeByte(1);
        out.writeByte(0);
        out.writeLong(77L);
        out.writeLong(1L);
        string("Clan");
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(2);
        string("Owner");
        out.writeByte(126);
        out.writeShort(301);
        string("Second");
        out.writeByte(0);
        out.writeShort(302);
        int size = bytes.size();
        ResourceEntry.readChannel(size, take());
        // Settings of slot 1, version 2 with names: two members, the first the owner.
        out.writeByte(1);
        out.writeByte(2);
        out.writeByte(2);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(2);
        out.writeByte(0);
        string("Clan");
        out.write(new byte[5]);
        string("Owner");
        out.writeByte(126);
        out.writeInt(0);
        string("Second");
        out.writeByte(0);
        out.writeInt(0);
        size = bytes.size();
        SymbolTable.readSettings(size, take());

        // Channel update: add "Newbie" on world 303, then remove member 1.
        out.writeByte(1);
        out.writeLong(77L);
        out.writeLong(2L);
        out.writeByte(1);
        out.writeByte(255);
        string("Newbie");
        out.writeShort(303);
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(2);
        out.writeShort(1);
        out.writeByte(0);
        out.writeByte(255);
        size = bytes.size();
        ResourceEntry.readUpdate(size, take());
        // Settings update: the same two changes.
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(255);
        string("Newbie");
        out.writeByte(3);
        out.writeShort(1);
        size = bytes.size();
        SymbolTable.readUpdate(size, take());

        ResourceEntry channel = Client.clanChannels[1];
        assertEquals(2, channel.entries.size());
        assertEquals("Owner", member(channel, 0));
        assertEquals("Newbie", member(channel, 1));
        assertEquals(303, ((NamedItem) channel.entries.get(1)).sortIndex);
        assertEquals(2L, channel.version);
        SymbolTable settings = Client.symbolTables[1];
        assertEquals(2, settings.count);
        assertEquals(1, settings.findIndex("newbie"));
        assertEquals(-1, settings.findIndex("second"));
        assertEquals(7, WidgetEvent.transmits().clanChannelCycle);
        assertEquals(7, WidgetEvent.transmits().clanSettingsCycle);

        // An update for another channel's key leaves this one as it is.
        out.writeByte(1);
        out.writeLong(78L);
        out.writeLong(3L);
        out.writeByte(2);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(255);
        size = bytes.size();
        ResourceEntry.readUpdate(size, take());
        assertEquals(2, channel.entries.size());
        // A channel packet with the slot alone leaves the channel.
        out.writeByte(1);
        ResourceEntry.readChannel(1, take());
        assertNull(Client.clanChannels[1]);
    }
}
