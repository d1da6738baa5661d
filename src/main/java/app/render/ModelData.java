/*
 * Loads a model's indexed value table by id, decoding it from file 38 of the loader group and
 * keeping up to 64 results in a shared cache. Repeated loads of one id return the same cached
 * object.
 */
package app.render;

public final class ModelData extends LinkedNode2 {
    public static CacheGroup loader;
    public static final LruCache cache = new LruCache(64);
    public int[][] indexes;
    public Object[][] data;
    public int flags;

    public static ModelData load(int id) {
        Object data;
        long key = id;
        ModelData loaded = (ModelData) cache.get(key);
        if (loaded != null) {
            return loaded;
        }
        byte[] array = loader.getFile(38, id);
        data = new ModelData();
        ((ModelData) data).flags = -1;
        if (array != null) {
            PacketBuffer buffer = new PacketBuffer(array);
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    break;
                }
                // Opcode 3 gives the table size, then slot records until a 255 terminator.
                if (opcode == 3) {
                    opcode = buffer.readUnsignedByte();
                    // The arrays are sized only on the first opcode 3; a later one writes into
                    // them without resizing.
                    if (((ModelData) data).data == null) {
                        ((ModelData) data).data = new Object[opcode][];
                        ((ModelData) data).indexes = new int[opcode][];
                    }

                    // Each record is a slot number, a count of smart-short indexes, then values
                    // that ArrayDecoder reads for those indexes.
                    while ((opcode = buffer.readUnsignedByte()) != 255) {
                        int remaining = buffer.readUnsignedByte();
                        int[] indexes = new int[remaining];
                        for (int i = 0; i < remaining; i++) {
                            indexes[i] = buffer.readSmartShort();
                        }

                        ((ModelData) data).data[opcode] = ArrayDecoder.decodeValues(buffer, indexes);
                        ((ModelData) data).indexes[opcode] = indexes;
                    }
                    continue;
                }

                if (opcode == 4) {
                    ((ModelData) data).flags = buffer.readVarint32();
                }
            }
        }
        // Cached under the id as a long, the same key used for the lookup above.
        cache.put((LinkedNode2) data, key);
        return (ModelData) data;
    }
}
