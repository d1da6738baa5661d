/*
 * handleFirst decodes a flag byte and four signed parameter bytes from a packet, and handleSecond
 * copies them onto a SymbolTable, so handleFirst must run first.
 */
package app.render;

public final class ObjectParams extends Handler2 {

    //Flag value.
    public boolean flagSet;

    public byte paramA;
    public byte paramB;
    public byte paramC;
    public byte paramD;

    //Reads the flag and the four parameters from the buffer.
    @Override
    public final void handleFirst(PacketBuffer buffer) {
        // Only the value 1 sets the flag; every other byte clears it.
        this.flagSet = buffer.readUnsignedByte() == 1;
        this.paramA = buffer.readByte();
        this.paramB = buffer.readByte();
        this.paramC = buffer.readByte();
        this.paramD = buffer.readByte();
    }

    @Override
    public final void handleSecond(SymbolTable target) {
        target.flagged = this.flagSet;
        target.typeA = this.paramA;
        target.typeB = this.paramB;
        target.typeC = this.paramC;
        target.typeD = this.paramD;
    }
}
