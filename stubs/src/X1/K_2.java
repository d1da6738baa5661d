// Replacement for a renamed TLS-library type: a handshake message being built.
package X1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects a handshake message body; c() frames it and sends it.
 */
public final class K_2 extends ByteArrayOutputStream {
    public final t_2 protocol;
    public final short type;

    public K_2(t_2 protocol, short type) {
        this.protocol = protocol;
        this.type = type;
    }

    /** Adds the type and 24-bit length, records it in the transcript and sends it. */
    public void c() throws IOException {
        byte[] message = new byte[4 + count];
        message[0] = (byte) type;
        message[1] = (byte) (count >>> 16);
        message[2] = (byte) (count >>> 8);
        message[3] = (byte) count;
        System.arraycopy(buf, 0, message, 4, count);
        protocol.d.l.b.write(message);
        protocol.d.write((short) 22, message, 0, message.length);
    }
}
