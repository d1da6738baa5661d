package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

/** Each clan channel op applied to a channel, and each clan settings op applied to settings. */
@RunWith(RobolectricTestRunner.class)
public class ClanOpsTest {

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

    @Before
    public void client() {
        Client.instance = new Client();
    }

    /** A channel named "Clan" with members "Owner" and "Second". */
    private ResourceEntry channel() throws IOException {
        out.writeByte(0);
        out.writeLong(1L);
        out.writeLong(1L);
        string("Clan");
        out.write(new byte[3]);
        out.writeShort(2);
        string("Owner");
        out.write(new byte[3]);
        string("Second");
        out.write(new byte[3]);
        return new ResourceEntry(take());
    }

    /** Version 1 settings with names: "Owner" (tag 126), "Second" (tag 0) and banned "Spammer". */
    private SymbolTable settings() throws IOException {
        out.writeByte(1);
        out.writeByte(2);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(2);
        out.writeByte(1);
        string("Clan");
        out.write(new byte[5]);
        string("Owner");
        out.writeByte(126);
        string("Second");
        out.writeByte(0);
        string("Spammer");
        return new SymbolTable(take());
    }

    private void apply(Handler2 op, SymbolTable table) {
        op.handleFirst(take());
        op.handleSecond(table);
    }

    @Test
    public void memberOpsAddAndRemoveAndDropTheIndex() throws IOException {
        ResourceEntry channel = channel();
        channel.indices = new int[2];
        // A first byte other than 255 starts an int that is skipped.
        out.writeInt(0x01020304);
        string("Newbie");
        out.writeShort(303);
        out.writeByte(5);
        out.writeInt(0);
        NamedEntryOp add = new NamedEntryOp();
        add.decode(take());
        add.encode(channel);
        NamedItem added = (NamedItem) channel.entries.get(2);
        assertEquals("Newbie", added.definition.toString());
        assertEquals(303, added.sortIndex);
        assertEquals(5, added.flags);
        assertNull(channel.indices);

        channel.indices = new int[3];
        out.writeShort(3);
        out.writeByte(0);
        out.writeByte(255);
        RemoveOp outOfRange = new RemoveOp();
        outOfRange.decode(take());
        try {
            outOfRange.encode(channel);
            fail();
        } catch (IndexOutOfBoundsException expected) {
            assertEquals(3, channel.entries.size());
            assertEquals(3, channel.indices.length);
        }
        // The index, a skipped byte, then an int after a first byte other than 255.
        out.writeShort(0);
        out.writeByte(0);
        out.writeInt(7);
        out.writeByte(99);
        PacketBuffer packet = take();
        RemoveOp remove = new RemoveOp();
        remove.decode(packet);
        remove.encode(channel);
        assertEquals(99, packet.readUnsignedByte());
        assertEquals("Second", ((NamedItem) channel.entries.get(0)).definition.toString());
        assertNull(channel.indices);
    }

    @Test
    public void detailsAndTheWideMemberChange() throws IOException {
        ResourceEntry channel = channel();
        string("Renamed");
        out.writeByte(0);
        out.writeByte(3);
        out.writeByte(4);
        TextByteEntry details = new TextByteEntry();
        details.decode(take());
        details.encode(channel);
        assertEquals("Renamed", channel.name);
        assertEquals(3, channel.mode);
        assertEquals(4, channel.kind);

        // No name: the name is cleared and the ranks stay.
        out.writeByte(0);
        TextByteEntry cleared = new TextByteEntry();
        cleared.decode(take());
        cleared.encode(channel);
        assertNull(channel.name);
        assertEquals(3, channel.mode);

        // Variant 0 has a byte before and after the fields of variant 1.
        out.writeByte(9);
        out.writeShort(0);
        out.writeByte(100);
        out.writeShort(304);
        out.writeLong(0L);
        string("Chief");
        out.writeByte(9);
        out.writeByte(77);
        PacketBuffer packet = take();
        ConfigEntry change = new ConfigEntry(0);
        change.decode(packet);
        change.encode(channel);
        assertEquals(77, packet.readUnsignedByte());
        NamedItem chief = (NamedItem) channel.entries.get(0);
        assertEquals("Chief", chief.definition.toString());
        assertEquals(100, chief.flags);
        assertEquals(304, chief.sortIndex);
    }

    @Test
    public void memberSettingsOpsAddRankAndMark() throws IOException {
        SymbolTable table = settings();
        out.writeByte(255);
        string("Third");
        apply(new VarValue(0), table);
        out.writeByte(255);
        string("Fourth");
        out.writeShort(12);
        apply(new DataEntry(), table);
        assertEquals(4, table.count);
        assertEquals(3, table.findIndex("FOURTH"));
        assertEquals(12, table.ints2[3]);
        assertEquals(0, table.tags[3]);

        // Ranks 126 and 127 are never set, and the owner keeps its rank while there is no deputy.
        for (int[] rank : new int[][] {{1, 126}, {1, 127}, {0, 10}}) {
            out.writeShort(rank[0]);
            out.writeByte(rank[1]);
            apply(new ByteVarOpcode(), table);
        }
        assertEquals(0, table.tags[1]);
        assertEquals(126, table.tags[0]);
        out.writeShort(2);
        out.writeByte(125);
        apply(new ByteVarOpcode(), table);
        assertEquals(2, table.lastIndex);

        // A new owner: the old one becomes the deputy.
        out.writeShort(3);
        apply(new BufferOp(1), table);
        assertEquals(3, table.firstIndex);
        assertEquals(125, table.tags[0]);
        assertEquals(0, table.lastIndex);

        out.writeShort(1);
        out.writeByte(1);
        apply(new BoolVarOpcode(), table);
        out.writeShort(2);
        out.writeByte(2);
        apply(new BoolVarOpcode(), table);
        assertTrue(table.bools[1]);
        assertFalse(table.bools[2]);
    }

    @Test
    public void bannedNamesMustMatchTheTablesColumns() throws IOException {
        SymbolTable table = settings();
        out.writeByte(255);
        string("Troll");
        apply(new VarValue(1), table);
        assertEquals(2, table.count2);
        assertEquals("Troll", table.stringValues2[1]);

        // This table keeps names only, so a banned entry with an id is refused.
        out.writeLong(5L);
        string("Other");
        try {
            apply(new VarValue(1), table);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(2, table.count2);
        }

        out.writeShort(0);
        apply(new BufferOp(2), table);
        assertEquals(1, table.count2);
        assertEquals("Troll", table.stringValues2[0]);
        out.writeShort(1);
        try {
            apply(new BufferOp(2), table);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(1, table.count2);
        }
    }

    @Test
    public void headerAndValueSettingsKeepOneValuePerKey() throws IOException {
        SymbolTable table = settings();
        string("New name");
        out.writeInt(0);
        apply(new StringSetting(), table);
        out.writeByte(1);
        out.write(new byte[] {1, 2, 3, -4});
        apply(new ObjectParams(), table);
        assertEquals("New name", table.name);
        assertTrue(table.flagged);
        assertEquals(-4, table.typeD);

        out.writeInt(5);
        out.writeInt(40);
        apply(new SlotValue(), table);
        assertEquals(Integer.valueOf(40), table.getIntValue(5));
        // A long and then a text under the same key each replace the value before.
        out.writeInt(5);
        out.writeLong(1L << 40);
        apply(new LongVarUpdate(), table);
        assertNull(table.getIntValue(5));
        assertEquals(1L << 40, ((LongKeyNode) table.intMap.get(5)).key3);
        out.writeInt(5);
        StringBuilder text = new StringBuilder();
        while (text.length() < 100) {
            text.append("0123456789");
        }
        string(text.toString());
        apply(new StringVarUpdate(), table);
        assertEquals(text.substring(0, 80), ((ObjectNode) table.intMap.get(5)).value);
    }
}
