/*
 * Builds a SymbolTable from a minimal version 1 settings blob that has only a tag byte per entry,
 * then applies BufferOp(0). That op removes the entry at a short index read by handleFirst, and
 * handleSecond applies the removal. The assertions follow count, tags, firstIndex and lastIndex;
 * the two indices point at the entries tagged 126 and 125.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class BufferOpTest {

    /**
     * A shared writer: each test writes bytes to out, and take() hands them over as a buffer for
     * the next read.
     */
    private final PacketBytes bytes = new PacketBytes();

    private SymbolTable tableWithTags(byte... tags) throws IOException {
        // Version 1 without long or string columns: only a tag byte per entry.
        bytes.out.writeByte(1);
        bytes.out.writeByte(0);
        bytes.out.writeInt(0);
        bytes.out.writeInt(0);
        bytes.out.writeShort(tags.length);
        bytes.out.writeByte(0);
        bytes.string("settings");
        bytes.out.writeByte(0);
        bytes.out.write(new byte[4]);
        // One tag per entry, in order; the count written above must match the number of tags.
        bytes.out.write(tags);
        return new SymbolTable(bytes.take());
    }

    @Test
    public void bufferOpZeroRemovesTheEntryAndShiftsTheRest() throws IOException {
        SymbolTable table = tableWithTags((byte) 126, (byte) 0, (byte) 125);
        // The entry tagged 125 is at index 2.
        assertEquals(2, table.lastIndex);
        bytes.out.writeShort(1);
        BufferOp op = new BufferOp(0);
        // Index 1 is the middle entry, tagged 0.
        op.handleFirst(bytes.take());

        op.handleSecond(table);

        assertEquals(2, table.count);
        assertEquals(125, table.tags[1]);
        assertEquals(0, table.firstIndex);
        // Removing index 1 moves the tag-125 entry from index 2 to index 1, and lastIndex follows
        // it.
        assertEquals(1, table.lastIndex);
    }

    @Test
    public void bufferOpZeroOnTheLastEntryClearsTheTableAndRejectsBadIndices() throws IOException {
        SymbolTable table = tableWithTags((byte) 126);
        // Index 1 is out of range on a one-entry table.
        bytes.out.writeShort(1);
        BufferOp outOfRange = new BufferOp(0);
        outOfRange.handleFirst(bytes.take());
        try {
            outOfRange.handleSecond(table);
            fail();
        } catch (RuntimeException expected) {
            // The failed removal leaves the entry in place.
            assertEquals(1, table.count);
        }

        bytes.out.writeShort(0);
        BufferOp op = new BufferOp(0);
        op.handleFirst(bytes.take());
        op.handleSecond(table);

        // Removing the only entry resets tags to null and both indices to -1.
        assertEquals(0, table.count);
        assertNull(table.tags);
        assertEquals(-1, table.firstIndex);
        assertEquals(-1, table.lastIndex);
    }
}
