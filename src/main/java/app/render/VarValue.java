/*
 * Reads an optional long and a nullable string from a buffer in handleFirst, then adds them to a
 * SymbolTable in handleSecond, so the two must be called in that order. Type 0 hands the pair to
 * table.add. Any other type appends the pair to the table's longValues2 and stringValues2 arrays
 * at count2, growing them as needed.
 */
package app.render;

public final class VarValue extends Handler2 {


    public final int type;
    public long longValue;
    public String stringValue;

    public VarValue(int type) {
        this.type = type;
    }

    @Override
    public final void handleFirst(PacketBuffer buffer) {
        switch(type) {
            case 0:
                // A marker byte of 255 means no long follows, and longValue keeps its current
                // value, 0 on a new instance. Any other byte moves the position and reads a long.
                if (buffer.readUnsignedByte() != 255) {
                    buffer.position -= 228932457;
                    this.longValue = buffer.readLong();
                }
                this.stringValue = buffer.readNullableString();
                return;
            default:
                if (buffer.readUnsignedByte() != 255) {
                    buffer.position -= 228932457;
                    this.longValue = buffer.readLong();
                }
                this.stringValue = buffer.readNullableString();
                return;
        }
    }

    @Override
    public final void handleSecond(SymbolTable table) {
        switch(type) {
            case 0:
                table.add(this.longValue, this.stringValue, 0);
                return;
            default:
                long value = this.longValue;
                String text = this.stringValue;
                // An empty string counts as absent, the same as null.
                if (text != null && text.isEmpty()) {
                    text = null;
                }

                // Only a positive long counts as present. Each presence flag must match the
                // table's hasLongs or hasStrings, or the entry is rejected with a
                // RuntimeException.
                boolean hasLong = value > 0L;
                if (hasLong != table.hasLongs) {
                    throw new RuntimeException("");
                }

                boolean hasText = text != null;
                if (hasText != table.hasStrings) {
                    throw new RuntimeException("");
                }

                // Grows only when a present value has no free slot. The new size is count2 + 5, so
                // a full long array of length 3 becomes length 8 with 3 entries copied.
                if ((value <= 0L || table.longValues2 != null && table.count2 < table.longValues2.length) && (text == null || table.stringValues2 != null && table.count2 < table.stringValues2.length)) {
                    // enough room in both arrays
                } else {
                    int newSize = table.count2 + 5;
                    if (hasLong && table.longValues2 != null) {
                        long[] grownLongs = new long[newSize];
                        java.lang.System.arraycopy(table.longValues2, 0, grownLongs, 0, table.count2);
                        table.longValues2 = grownLongs;
                    } else if (hasLong) {
                        table.longValues2 = new long[newSize];
                    }

                    if (table.hasStrings && table.stringValues2 != null) {
                        String[] grownStrings = new String[newSize];
                        java.lang.System.arraycopy(table.stringValues2, 0, grownStrings, 0, table.count2);
                        table.stringValues2 = grownStrings;
                    } else if (table.hasStrings) {
                        table.stringValues2 = new String[newSize];
                    }
                }

                // Both arrays use count2 as the index, so each entry lands at the same position in
                // each array.
                if (table.longValues2 != null) {
                    table.longValues2[table.count2] = value;
                }

                if (table.stringValues2 != null) {
                    table.stringValues2[table.count2] = text;
                }

                ++table.count2;
                return;
        }
    }

}
