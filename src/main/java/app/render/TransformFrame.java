/*
 * Decodes one entry from a PacketBuffer. An opcode byte selects a mode, and opcodes 2 to 6 also
 * preset scaleX and scaleY to 0, 64 or 128. The mode then decides which operands follow.
 */
package app.render;

import osrs.Client;

public final class TransformFrame {


    public int offsetX;
    public int offsetY;

    public int scaleX;

    public int scaleY;

    public int flags;

    public int delta;

    public int mode;

    public void decode(PacketBuffer buffer) {
        Client.game.getClass();
        int x = Game.position.x;
        // An unlisted opcode leaves mode as it was, so a fresh instance stays in mode 0 and reads
        // nothing more.
        int opcode = buffer.readUnsignedByte();
        switch (opcode) {
            case 1:
                this.mode = 1;
                break;
            case 2:
                this.scaleX = 64;
                this.scaleY = 64;
                this.mode = 2;
                break;
            case 3:
                this.scaleX = 0;
                this.scaleY = 64;
                this.mode = 2;
                break;
            case 4:
                this.scaleX = 128;
                this.scaleY = 64;
                this.mode = 2;
                break;
            case 5:
                this.scaleX = 64;
                this.scaleY = 0;
                this.mode = 2;
                break;
            case 6:
                this.scaleX = 64;
                this.scaleY = 128;
                this.mode = 2;
                break;
            case 10:
                this.mode = 3;
                break;
            case 11:
                this.mode = 4;
                break;
        }
        // Operand reads follow the mode, not the opcode: mode 2 reads two shorts and a flag byte,
        // and mode 4 reads a short and a 24-bit flags value. A mode outside 0 to 4, possible only
        // through the public field, throws.
        switch (this.mode) {
            case 0:
                break;
            case 1:
                this.delta = buffer.readUnsignedShort();
                break;
            case 2:
                this.offsetX = buffer.readUnsignedShort();
                this.offsetY = buffer.readUnsignedShort();
                this.flags = buffer.readUnsignedByte();
                break;
            case 3:
                this.delta = buffer.readUnsignedShort();
                break;
            case 4:
                this.delta = buffer.readUnsignedShort();
                this.flags = buffer.readUnsigned24();
                break;
            default:
                throw new RuntimeException("");
        }


    }

    public int getDelta() {
        return this.delta;
    }

    public int getScaleX() {
        return this.scaleX;
    }
}
