// Replacement for the renamed FlatBuffers table class of the emoji metadata, under the name
// DataHolder uses; the same thing as flatbuf.FlatTable.
package metadata;

import java.nio.ByteBuffer;

import compat.Table;

/**
 * A table of the emoji metadata inside a FlatBuffers buffer.
 */
public class MetadataTable extends Table {

    public MetadataTable(ByteBuffer buffer, int position) {
        super(buffer, position);
    }
}
