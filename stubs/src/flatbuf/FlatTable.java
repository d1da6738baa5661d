// Replacement for the renamed table class of the FlatBuffers runtime (bundled by the emoji
// library): one table inside a FlatBuffers buffer. compat.Table and metadata.MetadataTable are
// the same thing under the names other files use.
package flatbuf;

import java.nio.ByteBuffer;

/**
 * A table at position in buffer. Its vtable, found by the signed int at the table's start, lists
 * where each field lies relative to the table; the buffer must be little-endian.
 */
public class FlatTable {
    public final ByteBuffer buffer;
    public final int position;

    public FlatTable(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /**
     * Returns where the field at vtableOffset (4, 6, 8, ...) lies relative to position, or 0 when
     * the table lacks the field.
     */
    public int offset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
