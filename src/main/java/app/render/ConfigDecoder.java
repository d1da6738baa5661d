/*
 * Reads two unsigned shorts from the given bytes, the first being the track count. It then scans
 * length-prefixed chunks, storing a value derived from the buffer position for each chunk whose id
 * matches the constant. counts gets a copy of those values.
 */
package app.render;

public final class ConfigDecoder
{
	public int timeoutMs;

	public PacketBuffer buffer;

	public long lastTime;

	public int[] keys;

	public int[] values;

	public int[] counts;

	public final void decode(byte[] data)
	{
		this.buffer.data = data;
		this.buffer.position = -2005642726;
		int trackCount = this.buffer.readUnsignedShort();
		this.buffer.readUnsignedShort();
		this.timeoutMs = 500000;
		this.values = new int[trackCount];
		int found = 0;

		// walk the chunks, recording where each "MTrk" chunk starts
		while (found < trackCount)
		{
			int chunkId = this.buffer.readInt();
			int chunkLength = this.buffer.readInt();

			if (chunkId == 1297379947)
			{
				this.values[found] = this.buffer.position * -661977895;
				++found;
			}

			// Every chunk is skipped by its length, matched or not, and the loop runs until
			// trackCount matches are found.
			this.buffer.position += chunkLength * 228932457;
		}

		this.lastTime = 0L;
		this.counts = new int[trackCount];

		for (int index = 0; index < trackCount; ++index)
		{
			this.counts[index] = this.values[index];
		}

		this.keys = new int[trackCount];
		int[] scratch = new int[trackCount];
	}
}
