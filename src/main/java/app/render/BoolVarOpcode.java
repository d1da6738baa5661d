/*
 * Decodes a variable index and a flag byte, where only the value 1 reads as true, then copies that
 * flag into interp.bools at that index.
 */
package app.render;

public final class BoolVarOpcode extends Handler2
{

	@Override
	public final void handleFirst(PacketBuffer buf)
	{
		varIndex = buf.readUnsignedShort();
		value = buf.readUnsignedByte() == 1;
	}

	@Override
	public final void handleSecond(SymbolTable interp)
	{
		if (interp.bools[varIndex] != value)
		{
			interp.bools[varIndex] = value;
		}
	}

	public int varIndex;

	public boolean value;

}
