/*
 * Holds one record of a packed file listing, read field by field from a PacketBuffer in a fixed
 * order, together with the listing's format flag and crc that the caller passes in.
 */
package app.render;

/**
 * One entry of a packed file listing. The comparators order entries by value, name, index, time or
 * stamp.
 */
public final class FileEntry
{
	public int value;

	public FrameHeader info;

	public String name;

	public long timestamp;

	/** The listing's format flag (1 for format 1) and the crc read at its start. */
	public byte format;

	public int crc;

	/**
	 * Reads one record: an int value, the name, a long timestamp, then the info header (as
	 * FrameHeader reads it) followed by its u16 index, long seconds and int nanos. The layout is
	 * ours, inferred from the fields the comparators read.
	 */
	public FileEntry(PacketBuffer buffer, byte format, int crc)
	{
		this.format = format;
		this.crc = crc;
		this.value = buffer.readInt();
		this.name = buffer.readString();
		this.timestamp = buffer.readLong();
		// The reads must follow the record layout: FrameHeader reads its own part, then the index,
		// seconds and nanos that follow it in the buffer.
		this.info = new FrameHeader(buffer);
		this.info.index = buffer.readUnsignedShort();
		this.info.seconds = buffer.readLong();
		this.info.nanos = buffer.readInt();
	}
}
