/*
 * Builds a ResourceEntry from a hand-written header holding two named items. It then decodes a
 * variant-1 ConfigEntry operation and applies it with encode, checking that only the item at the
 * given index takes the new flags, sort index and text.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigEntryTest {

    private final PacketBytes bytes = new PacketBytes();

    @Test
    public void configEntryDecodesAndRewritesTheNamedItem() throws IOException {
        // Entry header: flags 0, key, version, name, a boolean, kind, mode, then two items.
        bytes.out.writeByte(0);
        bytes.out.writeLong(7L);
        bytes.out.writeLong(9L);
        bytes.string("clan");
        bytes.out.writeByte(0);
        bytes.out.writeByte(1);
        bytes.out.writeByte(2);
        bytes.out.writeShort(2);
        bytes.string("first");
        bytes.out.writeByte(0);
        bytes.out.writeShort(10);
        bytes.string("second");
        bytes.out.writeByte(0);
        bytes.out.writeShort(11);
        ResourceEntry entry = new ResourceEntry(bytes.take());

        // Variant 1: index, kind, level, a skipped long, text.
        bytes.out.writeShort(1);
        bytes.out.writeByte(5);
        bytes.out.writeShort(300);
        bytes.out.writeLong(-1L);
        bytes.string("renamed");
        ConfigEntry op = new ConfigEntry(1);
        op.decode(bytes.take());
        // encode applies the decoded change to the entry in place rather than producing bytes,
        // which is why the assertions read entry.entries.
        op.encode(entry);

        NamedItem item = (NamedItem) entry.entries.get(1);
        assertEquals(5, item.flags);
        assertEquals(300, item.sortIndex);
        assertEquals("renamed", item.definition.toString());
        assertEquals("first", ((NamedItem) entry.entries.get(0)).definition.toString());
    }
}
