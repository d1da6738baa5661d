/*
 * Keeps a byte array's contents in a direct ByteBuffer; the static block logs a message once, when
 * the class loads.
 */
package app.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import osrs.Client;

public final class DirectBuffer extends ByteArrays
{
    public ByteBuffer buffer;

    static
    {
        Client.logger.log("unable to find Unsafe, using direct buffer");
    }

    public final void copyIn(final byte[] bytes)
    {
        this.buffer = ByteBuffer.allocateDirect(bytes.length);
        ((Buffer) this.buffer).position(0);
        // Each call allocates a new buffer of exactly the array's length. After put, the position
        // sits at the end, so readers must rewind or flip the buffer first.
        this.buffer.put(bytes);
    }
}
