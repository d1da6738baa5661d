// Replacement for the renamed FlatBuffers table class, under the name TaggedDelegate uses; the
// same thing as flatbuf.FlatTable.
package compat;

import java.nio.ByteBuffer;

import flatbuf.FlatTable;

/**
 * A table inside a FlatBuffers buffer.
 */
public class Table extends FlatTable {

    public Table(ByteBuffer buffer, int position) {
        super(buffer, position);
    }
}
