package app.render;

import java.util.ArrayList;
import java.util.BitSet;

import osrs.Client;
import ui.WidgetEvent;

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

    /**
     * Reads the clan channel packet up to end: the clan slot (0 to 3), then the channel, or
     * nothing when the slot has none. The channel replaces the slot's one in Client.clanChannels.
     */
    public static void readChannel(int end, PacketBuffer packet) {
        int slot = packet.readUnsignedByte();
        Client.clanChannels[slot] = packet.position * -661977895 < end ? new ResourceEntry(packet) : null;
        WidgetEvent.transmits().clanChannelCycle = Client.cycle;
    }

    /**
     * Reads a clan channel update up to end: the clan slot, the channel's key and new version,
     * then ops, each an opcode byte and its fields: 1 adds a member (NamedEntryOp), 2 removes one
     * (RemoveOp), 3 and 4 change one (ConfigEntry 0 and 1), 5 sets the name and ranks
     * (TextByteEntry). The ops apply when the slot holds the channel of that key.
     */
    public static void readUpdate(int end, PacketBuffer packet) {
        int slot = packet.readUnsignedByte();
        long key = packet.readLong();
        long version = packet.readLong();
        ResourceEntry channel = Client.clanChannels[slot];
        boolean applies = channel != null && channel.key == key;
        while (packet.position * -661977895 < end) {
            int opcode = packet.readUnsignedByte();
            Decoder op;
            if (opcode == 1) {
                op = new NamedEntryOp();
            } else if (opcode == 2) {
                op = new RemoveOp();
            } else if (opcode == 3 || opcode == 4) {
                op = new ConfigEntry(opcode - 3);
            } else if (opcode == 5) {
                op = new TextByteEntry();
            } else {
                throw new IllegalStateException("" + opcode);
            }
            op.decode(packet);
            if (applies) {
                op.encode(channel);
            }
        }
        if (applies) {
            channel.version = version;
            WidgetEvent.transmits().clanChannelCycle = Client.cycle;
        }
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
