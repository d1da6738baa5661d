package app.render;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigEntryTest {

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

    @Test
    public void configEntryDecodesAndRewritesTheNamedItem() throws IOException {
        // Entry header: flags 0, key, version, name, a boolean, kind, mode, then two items.
        out.writeByte(0);
        out.writeLong(7L);
        out.writeLong(9L);
        string("clan");
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(2);
        out.writeShort(2);
        string("first");
        out.writeByte(0);
        out.writeShort(10);
        string("second");
        out.writeByte(0);
        out.writeShort(11);
        ResourceEntry entry = new ResourceEntry(take());

        // Variant 1: index, kind, level, a skipped long, text.
        out.writeShort(1);
        out.writeByte(5);
        out.writeShort(300);
        out.writeLong(-1L);
        string("renamed");
        ConfigEntry op = new ConfigEntry(1);
        op.decode(take());
        op.encode(entry);

        NamedItem item = (NamedItem) entry.entries.get(1);
        assertEquals(5, item.flags);
        assertEquals(300, item.sortIndex);
        assertEquals("renamed", item.definition.toString());
        assertEquals("first", ((NamedItem) entry.entries.get(0)).definition.toString());
    }
}
