// Replacement for the renamed emoji metadata entry of the emoji library: one emoji of the
// metadata repository (app.holder.DataHolder made from a typeface and its metadata table).
package androidx.emoji2.text;

import app.holder.DataHolder;
import metadata.MetadataTable;

/**
 * The emoji at index in the repository's metadata list.
 */
public class n_2 {
    public final DataHolder repo;
    public final int index;
    /** Whether the font can draw this emoji: 0 not yet checked, 1 no, 2 yes. */
    public volatile int c;

    public n_2(DataHolder repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /**
     * Returns this emoji's table: element index of the vector in field 6 of the metadata list.
     */
    public MetadataTable b() {
        MetadataTable list = (MetadataTable) repo.store;
        int vector = list.offset(6) + list.position;
        vector += list.buffer.getInt(vector);
        // The vector holds its length, then one relative offset per table.
        int element = vector + 4 + index * 4;
        return new MetadataTable(list.buffer, element + list.buffer.getInt(element));
    }
}
