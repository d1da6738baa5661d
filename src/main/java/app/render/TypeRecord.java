/*
 * Loads and caches records decoded from file 14 of the source archive, each giving a group id and
 * two bit positions; setSource must run before load.
 */
package app.render;

public final class TypeRecord extends Node {
    public static final LruCache cache = new LruCache(64);
    public static final int[] powersOfTwo = new int[32];

    public static Archive source;

    public int typeValue;
    public int groupId;
    public int flags;

    public static TypeRecord load(final int id) {
        final long key = (long)id;
        LruCache cache = TypeRecord.cache;

        TypeRecord record = (TypeRecord) cache.get(key);
        if (record != null) {
            return record;
        }

        // A missing file still yields a record with all fields zero, and it is cached.
        byte[] embedded = source.getFile(14, id);
        record = new TypeRecord();
        if (embedded != null) {
            PacketBuffer packet = new PacketBuffer(embedded);

            while (true) {
                // Opcode 0 ends the record; opcode 1 carries a short group id then two single
                // bytes.
                int opcode = packet.readUnsignedByte();
                if (opcode == 0) {
                    break;
                }

                if (opcode == 1) {
                    record.groupId = packet.readUnsignedShort();
                    record.typeValue = packet.readUnsignedByte();
                    record.flags = packet.readUnsignedByte();
                }
            }
        }

        cache.put(record, key);
        return record;
    }

    public static void setSource(final CacheGroup source) {
        TypeRecord.source = source;
    }

    static {
        // Entry i holds the low i+1 bits set, so index 2 holds 7.
        int count = 2;
        for (int index = 0; index < 32; index++) {
            powersOfTwo[index] = count - 1;
            count += count;
        }
    }
}
