/*
 * Loads config entries by id from archive group 5 and keeps each in a 64-entry LruCache, so repeat
 * loads skip decoding. Opcode 2 sets opcodeValue and opcode 249 reads a parameter table. archive
 * must be assigned before load is called.
 */
package app.render;

public final class ConfigDefinition extends LinkedNode2
{
    public static CacheGroup archive;
    public static final LruCache cache;
    public int opcodeValue;
    public NodeHashTable extraConfig;

    /**
     * When no data is found, the result still gets cached, with opcodeValue 0 and no params.
     */
    public static ConfigDefinition load(final int id) {
        long value = id;
        final ConfigDefinition cached = (ConfigDefinition) ConfigDefinition.cache.get(value);
        if (cached != null) {
            return cached;
        }
        final byte[] fetch = ConfigDefinition.archive.fetch(5, id);
        final ConfigDefinition object = new ConfigDefinition();
        object.opcodeValue = 0;
        if (fetch != null) {
            final PacketBuffer buf = new PacketBuffer(fetch);
            int unsignedByte = 0;
            do {
                unsignedByte = buf.readUnsignedByte();
                if (unsignedByte == 0) {
                    break;
                }
                if (unsignedByte == 2) {
                    object.opcodeValue = buf.readUnsignedShort();
                }
                else {
                    // Other opcodes are skipped without reading any operand, so the next byte is
                    // read as an opcode.
                    if (unsignedByte != 249) {
                        continue;
                    }
                    object.extraConfig = Game.readParams(buf, object.extraConfig);
                }
            } while (true);
        }
        ConfigDefinition.cache.put(object, value);
        return object;
    }

    static {
        cache = new LruCache(64);
    }
}
