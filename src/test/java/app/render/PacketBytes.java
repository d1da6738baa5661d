/*
 * Collects bytes in memory for decoder tests. A test writes fixed-size fields through out and
 * 0-ended strings through string. take then wraps everything written so far in a PacketBuffer and
 * empties the collector, so one instance can build packet after packet.
 */
package app.render;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Builds a packet's bytes for the decoder tests, big-endian as the server writes them. */
final class PacketBytes {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * Tests write numbers straight through this stream, and every write lands in bytes.
     */
    final DataOutputStream out = new DataOutputStream(bytes);

    /** Writes text ended by a 0 byte. */
    void string(String text) throws IOException {
        // ISO-8859-1 gives exactly one byte per character, so the string's length matches its byte
        // count.
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.writeByte(0);
    }

    /** Returns the count of bytes written since the last take. */
    int size() {
        return bytes.size();
    }

    /** Returns what was written as a buffer to read, and starts anew. */
    PacketBuffer take() {
        PacketBuffer buffer = new PacketBuffer(bytes.toByteArray());
        // Resetting makes size count from zero again for the next packet.
        bytes.reset();
        return buffer;
    }
}
