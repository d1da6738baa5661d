// Replacement for the renamed trie node of the emoji library's metadata repository: emojis are
// filed by their code point sequence, one level per code point.
package androidx.emoji2.text;

import android.util.SparseArray;

import java.nio.ByteBuffer;

import metadata.MetadataTable;

/**
 * A node of the code point trie. The node reached by an emoji's whole sequence holds the emoji.
 */
public final class r_2 {
    private final SparseArray children;
    public n_2 data;

    public r_2(int capacity) {
        this.children = new SparseArray(capacity);
    }

    /**
     * Files item below this node under its code points start to end, inclusive.
     */
    public void a(n_2 item, int start, int end) {
        int codepoint = codepointAt(item, start);
        r_2 child = (r_2) children.get(codepoint);
        if (child == null) {
            child = new r_2(1);
            children.put(codepoint, child);
        }
        if (end > start) {
            child.a(item, start + 1, end);
        } else {
            child.data = item;
        }
    }

    /** Element i of the code point vector in field 16 of the item's table, or 0 without it. */
    private static int codepointAt(n_2 item, int i) {
        MetadataTable table = item.b();
        int offset = table.offset(16);
        if (offset == 0) {
            return 0;
        }
        ByteBuffer buffer = table.buffer;
        int vector = offset + table.position;
        vector += buffer.getInt(vector);
        return buffer.getInt(vector + 4 + i * 4);
    }
}
