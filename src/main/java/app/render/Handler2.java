/*
 * Declares two abstract handlers, one fed a packet buffer and one a symbol table.
 */
package app.render;

public abstract class Handler2 extends LinkNode
{

	public abstract void handleFirst(PacketBuffer buffer);

	public abstract void handleSecond(SymbolTable table);

}
