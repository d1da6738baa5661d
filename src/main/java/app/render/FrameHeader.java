/*
 * The buffer constructor reads flags, id, x, y, width and height in that order (a byte, an
 * unsigned short, then four ints), while index, seconds and nanos stay zero.
 */
package app.render;

public final class FrameHeader
{
	public byte flags;

	public int id;

	public int x;

	public int y;

	public int width;

	public int height;

	public int index;

	public long seconds;

	public int nanos;

	public FrameHeader()
	{
	}

	public FrameHeader(PacketBuffer buf)
	{
		flags = buf.readByte();
		id = buf.readUnsignedShort();
		x = buf.readInt();
		y = buf.readInt();
		width = buf.readInt();
		height = buf.readInt();
	}

	public FrameHeader(int unused)
	{
	}
}
