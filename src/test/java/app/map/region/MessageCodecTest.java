/*
 * Round-trips chat text through MessageCodec using the Huffman table read from the js5 data folder
 * on disk. It does this once at byte-array level and once through a PacketBuffer with its length
 * prefix. The table is loaded once into the static MessageCodec.huffman before any test runs, and
 * both encode and decode depend on it.
 */
package app.map.region;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.core.CompositeScope;
import app.render.PacketBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.BeforeClass;
import org.junit.Test;

/** Chat text coded with the stand-in's Huffman table reads back as it was written. */
public class MessageCodecTest {

    @BeforeClass
    public static void loadTable() throws Exception {
        // The path is relative, so the tests must run from the project root.
        MessageCodec.huffman = new CompositeScope(Files.readAllBytes(Paths.get("stubs/js5data/10/1-huffman/0")));
    }

    @Test
    public void everyByteValueRoundTripsAndTheDecoderCountsTheCodedBytes() {
        byte[] text = new byte[256];
        for (int i = 0; i < 256; i++) {
            // Values run from 255 down to 0, so every byte value appears exactly once.
            text[i] = (byte) (255 - i);
        }
        byte[] coded = new byte[1000];
        // Byte 0 is filled and coding starts at offset 1, so both encode and decode are exercised
        // at a non-zero offset.
        coded[0] = (byte) 0xFF;
        int used = MessageCodec.encode(text, 256, coded, 1);

        byte[] decoded = new byte[256];
        // decode returns the count of coded bytes it consumed, which must equal what encode
        // reported as written.
        assertEquals(used, MessageCodec.huffman.decode(1, 256, coded, decoded));
        assertArrayEquals(text, decoded);
    }

    @Test
    public void aLongLineTakesTheTwoByteCountAndLeavesTheFieldsAfterIt() {
        StringBuilder line = new StringBuilder();
        // Each append adds 21 characters, so the line ends at 210, above the one-byte limit of
        // 127.
        while (line.length() < 200) {
            line.append("Quick brown fox, 42! ");
        }
        PacketBuffer buffer = new PacketBuffer(new byte[400]);
        MessageCodec.encode(buffer, line.toString());
        // A marker byte after the message shows whether decode stops exactly at the message's end.
        buffer.writeByte(0x5A);
        // A count above 127 takes two bytes, the first with its top bit set.
        assertEquals(0x80, buffer.data[0] & 0x80);

        buffer.position = 0;
        assertEquals(line.toString(), MessageCodec.decode(buffer));
        assertEquals(0x5A, buffer.readUnsignedByte());
    }
}
