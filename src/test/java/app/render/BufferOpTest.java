package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BufferOpTest {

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

    private SymbolTable tableWithTags(byte... tags) throws IOException {
        // Version 1 without long or string columns: only a tag byte per entry.
        out.writeByte(1);
        out.writeByte(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(tags.length);
        out.writeByte(0);
        string("settings");
        out.writeByte(0);
        out.write(new byte[4]);
        out.write(tags);
        return new SymbolTable(take());
    }

    @Test
    public void bufferOpZeroRemovesTheEntryAndShiftsTheRest() throws IOException {
        SymbolTable table = tableWithTags((byte) 126, (byte) 0, (byte) 125);
        assertEquals(2, table.lastIndex);
        out.writeShort(1);
        BufferOp op = new BufferOp(0);
        op.handleFirst(take());

        op.handleSecond(table);

        assertEquals(2, table.count);
        assertEquals(125, table.tags[1]);
        assertEquals(0, table.firstIndex);
        assertEquals(1, table.lastIndex);
    }

    @Test
    public void bufferOpZeroOnTheLastEntryClearsTheTableAndRejectsBadIndices() throws IOException {
        SymbolTable table = tableWithTags((byte) 126);
        out.writeShort(1);
        BufferOp outOfRange = new BufferOp(0);
        outOfRange.handleFirst(take());
        try {
            outOfRange.handleSecond(table);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(1, table.count);
        }

        out.writeShort(0);
        BufferOp op = new BufferOp(0);
        op.handleFirst(take());
        op.handleSecond(table);

        assertEquals(0, table.count);
        assertNull(table.tags);
        assertEquals(-1, table.firstIndex);
        assertEquals(-1, table.lastIndex);
    }
}
