/*
 * Reads a string from a buffer, then later writes it into a table's name.
 */
package app.render;

public final class StringSetting extends Handler2 {
    public String text;

    @Override
    public final void handleFirst(PacketBuffer buffer) {
        text = buffer.readString();
        // The int after the string is read and discarded so the buffer ends past it.
        buffer.readInt();
    }

    @Override
    public final void handleSecond(SymbolTable table) {
        table.name = text;
    }
}
