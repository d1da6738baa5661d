/*
 * Only passes the size on to the PacketBuffer constructor.
 */
package app.render;

/**
 * A PacketBuffer of a fixed size, used for the update server's frames and for network packets.
 */
public class ByteBuffer2 extends PacketBuffer {
	public ByteBuffer2(int size) {
		super(size);
	}
}
