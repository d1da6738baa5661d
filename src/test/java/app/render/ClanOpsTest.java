/*
 * Applies each clan op to a channel or to settings built from bytes in this class. Channel ops are
 * read with decode from a PacketBuffer and applied with encode to a ResourceEntry. Settings ops go
 * through apply(), which reads with handleFirst and changes the SymbolTable with handleSecond.
 * Every test writes an op's bytes into the shared PacketBytes, takes them, and checks the
 * resulting entries, ranks, flags and values. It also checks what is left unread in the buffer and
 * that a rejected op changes nothing. Client.instance is replaced before each test.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

/** Each clan channel op applied to a channel, and each clan settings op applied to settings. */
@RunWith(RobolectricTestRunner.class)
public class ClanOpsTest {

    /**
     * Reused for every structure and op: bytes are written through out or string(), then handed
     * over by take().
     */
    private final PacketBytes bytes = new PacketBytes();

    @Before
    public void client() {
        Client.instance = new Client();
    }

    /** A channel named "Clan" with members "Owner" and "Second". */
    private ResourceEntry channel() throws IOException {
        bytes.out.writeByte(0);
        bytes.out.writeLong(1L);
        bytes.out.writeLong(1L);
        bytes.string("Clan");
        bytes.out.write(new byte[3]);
        // Two members follow, each a name followed by three more bytes.
        bytes.out.writeShort(2);
        bytes.string("Owner");
        bytes.out.write(new byte[3]);
        bytes.string("Second");
        bytes.out.write(new byte[3]);
        return new ResourceEntry(bytes.take());
    }

    /** Version 1 settings with names: "Owner" (tag 126), "Second" (tag 0) and banned "Spammer". */
    private SymbolTable settings() throws IOException {
        bytes.out.writeByte(1);
        bytes.out.writeByte(2);
        bytes.out.writeInt(0);
        bytes.out.writeInt(0);
        bytes.out.writeShort(2);
        // One banned name is read after the members, so count2 starts at 1.
        bytes.out.writeByte(1);
        bytes.string("Clan");
        bytes.out.write(new byte[5]);
        bytes.string("Owner");
        // Owner, tagged 126, is the entry firstIndex points at; Second, tagged 0, is a plain
        // member.
        bytes.out.writeByte(126);
        bytes.string("Second");
        bytes.out.writeByte(0);
        bytes.string("Spammer");
        return new SymbolTable(bytes.take());
    }

    private void apply(Handler2 op, SymbolTable table) {
        op.handleFirst(bytes.take());
        op.handleSecond(table);
    }

    @Test
    public void memberOpsAddAndRemoveAndDropTheIndex() throws IOException {
        ResourceEntry channel = channel();
        // A non-null indices array lets the test see that changing the member list resets it.
        channel.indices = new int[2];
        // A first byte other than 255 starts an int that is skipped.
        bytes.out.writeInt(0x01020304);
        bytes.string("Newbie");
        bytes.out.writeShort(303);
        bytes.out.writeByte(5);
        bytes.out.writeInt(0);
        NamedEntryOp add = new NamedEntryOp();
        add.decode(bytes.take());
        add.encode(channel);
        // The new member is appended after Owner and Second, at index 2.
        NamedItem added = (NamedItem) channel.entries.get(2);
        assertEquals("Newbie", added.definition.toString());
        assertEquals(303, added.sortIndex);
        assertEquals(5, added.flags);
        // Adding a member sets indices to null.
        assertNull(channel.indices);

        channel.indices = new int[3];
        // Index 3 with three members is one past the end.
        bytes.out.writeShort(3);
        bytes.out.writeByte(0);
        // A 255 here means no int follows.
        bytes.out.writeByte(255);
        RemoveOp outOfRange = new RemoveOp();
        outOfRange.decode(bytes.take());
        try {
            outOfRange.encode(channel);
            fail();
        } catch (IndexOutOfBoundsException expected) {
            // The rejected remove leaves both the members and indices untouched.
            assertEquals(3, channel.entries.size());
            assertEquals(3, channel.indices.length);
        }
        // The index, a skipped byte, then an int after a first byte other than 255.
        bytes.out.writeShort(0);
        bytes.out.writeByte(0);
        bytes.out.writeInt(7);
        bytes.out.writeByte(99);
        PacketBuffer packet = bytes.take();
        RemoveOp remove = new RemoveOp();
        remove.decode(packet);
        remove.encode(channel);
        // The 99 after the int is still unread, so the op consumed exactly its own bytes.
        assertEquals(99, packet.readUnsignedByte());
        // Owner at index 0 is gone, and Second moves up to index 0.
        assertEquals("Second", ((NamedItem) channel.entries.get(0)).definition.toString());
        assertNull(channel.indices);
    }

    @Test
    public void detailsAndTheWideMemberChange() throws IOException {
        ResourceEntry channel = channel();
        bytes.string("Renamed");
        bytes.out.writeByte(0);
        bytes.out.writeByte(3);
        // After the name and a zero byte, the next two bytes become mode 3 and kind 4.
        bytes.out.writeByte(4);
        TextByteEntry details = new TextByteEntry();
        details.decode(bytes.take());
        details.encode(channel);
        assertEquals("Renamed", channel.name);
        assertEquals(3, channel.mode);
        assertEquals(4, channel.kind);

        // No name: the name is cleared and the ranks stay.
        bytes.out.writeByte(0);
        TextByteEntry cleared = new TextByteEntry();
        cleared.decode(bytes.take());
        cleared.encode(channel);
        assertNull(channel.name);
        assertEquals(3, channel.mode);

        // Variant 0 has a byte before and after the fields of variant 1.
        bytes.out.writeByte(9);
        // Index 0, so the change replaces Owner.
        bytes.out.writeShort(0);
        bytes.out.writeByte(100);
        bytes.out.writeShort(304);
        bytes.out.writeLong(0L);
        bytes.string("Chief");
        bytes.out.writeByte(9);
        bytes.out.writeByte(77);
        PacketBuffer packet = bytes.take();
        // Variant 0 is the wide form that reads the extra leading and trailing bytes.
        ConfigEntry change = new ConfigEntry(0);
        change.decode(packet);
        change.encode(channel);
        // The 77 is left unread after the trailing byte.
        assertEquals(77, packet.readUnsignedByte());
        NamedItem chief = (NamedItem) channel.entries.get(0);
        assertEquals("Chief", chief.definition.toString());
        assertEquals(100, chief.flags);
        assertEquals(304, chief.sortIndex);
    }

    @Test
    public void memberSettingsOpsAddRankAndMark() throws IOException {
        SymbolTable table = settings();
        // A 255 marks an entry with no id, which this name-only table accepts.
        bytes.out.writeByte(255);
        bytes.string("Third");
        // VarValue(0) adds a member, while VarValue(1) in the banned-name test adds a banned name
        // instead.
        apply(new VarValue(0), table);
        bytes.out.writeByte(255);
        bytes.string("Fourth");
        bytes.out.writeShort(12);
        // DataEntry adds a member together with a short value, which is stored in ints2.
        apply(new DataEntry(), table);
        assertEquals(4, table.count);
        // findIndex ignores case, so "FOURTH" finds "Fourth" at index 3.
        assertEquals(3, table.findIndex("FOURTH"));
        assertEquals(12, table.ints2[3]);
        // New members start with tag 0.
        assertEquals(0, table.tags[3]);

        // Ranks 126 and 127 are never set, and the owner keeps its rank while there is no deputy.
        for (int[] rank : new int[][] {{1, 126}, {1, 127}, {0, 10}}) {
            bytes.out.writeShort(rank[0]);
            bytes.out.writeByte(rank[1]);
            apply(new ByteVarOpcode(), table);
        }
        // Second at index 1 keeps tag 0 after both refused ranks.
        assertEquals(0, table.tags[1]);
        assertEquals(126, table.tags[0]);
        bytes.out.writeShort(2);
        bytes.out.writeByte(125);
        // Rank 125 on Third at index 2 makes it the entry lastIndex points at.
        apply(new ByteVarOpcode(), table);
        assertEquals(2, table.lastIndex);

        // A new owner: the old one becomes the deputy.
        bytes.out.writeShort(3);
        // BufferOp(1) makes index 3, Fourth, the new owner.
        apply(new BufferOp(1), table);
        assertEquals(3, table.firstIndex);
        assertEquals(125, table.tags[0]);
        assertEquals(0, table.lastIndex);

        bytes.out.writeShort(1);
        bytes.out.writeByte(1);
        apply(new BoolVarOpcode(), table);
        bytes.out.writeShort(2);
        bytes.out.writeByte(2);
        // Only the byte 1 set the flag; the byte 2 left index 2 false.
        apply(new BoolVarOpcode(), table);
        assertTrue(table.bools[1]);
        assertFalse(table.bools[2]);
    }

    @Test
    public void bannedNamesMustMatchTheTablesColumns() throws IOException {
        SymbolTable table = settings();
        bytes.out.writeByte(255);
        bytes.string("Troll");
        apply(new VarValue(1), table);
        // The one banned name from the start plus Troll.
        assertEquals(2, table.count2);
        assertEquals("Troll", table.stringValues2[1]);

        // This table keeps names only, so a banned entry with an id is refused.
        bytes.out.writeLong(5L);
        bytes.string("Other");
        try {
            apply(new VarValue(1), table);
            fail();
        } catch (RuntimeException expected) {
            // The refused entry is not added.
            assertEquals(2, table.count2);
        }

        bytes.out.writeShort(0);
        // BufferOp(2) removes banned name 0, Spammer, and Troll moves to index 0.
        apply(new BufferOp(2), table);
        assertEquals(1, table.count2);
        assertEquals("Troll", table.stringValues2[0]);
        // Index 1 is now past the single remaining banned name.
        bytes.out.writeShort(1);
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
        bytes.string("New name");
        bytes.out.writeInt(0);
        apply(new StringSetting(), table);
        bytes.out.writeByte(1);
        // After the 1 that sets flagged, four bytes follow, and the last of them, -4, ends up in
        // typeD.
        bytes.out.write(new byte[] {1, 2, 3, -4});
        apply(new ObjectParams(), table);
        assertEquals("New name", table.name);
        assertTrue(table.flagged);
        assertEquals(-4, table.typeD);

        bytes.out.writeInt(5);
        // Key 5 with the int value 40.
        bytes.out.writeInt(40);
        apply(new SlotValue(), table);
        assertEquals(Integer.valueOf(40), table.getIntValue(5));
        // A long and then a text under the same key each replace the value before.
        bytes.out.writeInt(5);
        bytes.out.writeLong(1L << 40);
        apply(new LongVarUpdate(), table);
        // The long replaced the int, so the int lookup for key 5 now gives null.
        assertNull(table.getIntValue(5));
        assertEquals(1L << 40, ((LongKeyNode) table.intMap.get(5)).key3);
        bytes.out.writeInt(5);
        StringBuilder text = new StringBuilder();
        while (text.length() < 100) {
            // Ten appends of ten digits make 100 characters.
            text.append("0123456789");
        }
        bytes.string(text.toString());
        apply(new StringVarUpdate(), table);
        // Only the first 80 characters of the text are kept.
        assertEquals(text.substring(0, 80), ((ObjectNode) table.intMap.get(5)).value);
    }
}
