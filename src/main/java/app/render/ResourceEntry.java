package app.render;

import java.util.ArrayList;
import java.util.BitSet;

public final class ResourceEntry extends LinkNode {
    public int[] indices;
    public ArrayList entries;
    public byte kind;
    public String name = null;
    public byte mode;
    public boolean hasHeader;
    public boolean hasTags = true;
    public long version;

    static {
        new BitSet(65536);
    }

    public ResourceEntry(PacketBuffer packetBuffer) {
        // This first byte is a flag set: bit 0 adds a long per item, bit 1 sets hasTags, and bit 2
        // adds a format byte.
        int version = packetBuffer.readUnsignedByte();
        if ((version & 0x1) != 0)
            hasHeader = true;
        if ((version & 0x2) != 0)
            hasTags = true;
        // Without bit 2 the format counts as 2, so the per-item trailing boolean is not read.
        int version2 = 2;
        if ((version & 0x4) != 0)
            version2 = packetBuffer.readUnsignedByte();
        key = packetBuffer.readLong();
        this.version = packetBuffer.readLong();
        name = packetBuffer.readString();
        // Read only to keep the buffer position aligned, and then discarded.
        packetBuffer.readBoolean();
        kind = packetBuffer.readByte();
        mode = packetBuffer.readByte();
        int count = packetBuffer.readUnsignedShort();
        // With zero items, entries stays null.
        if (count > 0) {
            entries = new ArrayList<NamedItem>(count);
            for (int i = 0; i < count; i++) {
                NamedItem item = new NamedItem();
                if (hasHeader)
                    packetBuffer.readLong();
                if (hasTags)
                    item.definition = new NameKey(packetBuffer.readString());
                item.flags = packetBuffer.readByte();
                item.sortIndex = packetBuffer.readUnsignedShort();
                if (version2 >= 3)
                    packetBuffer.readBoolean();
                entries.add(i, item);
            }
        }
    }
}
