/*
 * Decodes an unsigned-short index and a signed byte, then stores the byte in interp.tags, skipping
 * the values 126 and 127.
 */
package app.render;

public final class ByteVarOpcode extends Handler2
{

	@Override
	public final void handleFirst(PacketBuffer buf)
	{
		varIndex = buf.readUnsignedShort();
		value = buf.readByte();
	}

	@Override
	public final void handleSecond(SymbolTable interp)
	{
		if (value == 126 || value == 127)
		{
			return;
		}

		// A write to firstIndex goes ahead only when lastIndex is set and its tag is at least 125.
		if (interp.firstIndex == varIndex && (interp.lastIndex == -1 || interp.tags[interp.lastIndex] < 125))
		{
			return;
		}

		if (interp.tags[varIndex] != value)
		{
			interp.tags[varIndex] = value;
			interp.updateIndices();
		}
	}

	public int varIndex;

	public byte value;

}
