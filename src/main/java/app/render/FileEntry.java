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
}
