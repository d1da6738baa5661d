/*
 * Loads frame tables by id from the CacheGroup set through setSource, decodes an opcode stream
 * into per-index int arrays and optional value rows, and memoizes each result in the LruCache
 * keyed by id. setSource must run before the first uncached load.
 */
package app.render;

public final class FrameDef extends LinkedNode2 {

    public static CacheGroup source;
    public static final LruCache cache;
    public int[][] frames;
    public Object[][] frameData;

    static {
        cache = new LruCache(64);
    }

    public static FrameDef load(int id) {
        long k = id;
        FrameDef frameMap = (FrameDef) FrameDef.cache.get(k);
        if (frameMap != null) {
            return frameMap;
        }
        // A missing file still yields an empty FrameDef, which is cached like a decoded one.
        byte[] data = FrameDef.source.getFile(39, id);
        frameMap = new FrameDef();
        if (data != null) {
            PacketBuffer buf = new PacketBuffer(data);
            while (true) {
                int opcode = buf.readUnsignedByte();
                // Zero ends the stream; opcodes other than 1 consume no bytes, so the next byte is
                // read as an opcode.
                if (opcode == 0) {
                    break;
                }
                if (opcode == 1) {
                    int count = buf.readUnsignedByte();
                    // Only the first opcode 1 block sets the table size; later blocks reuse it, so
                    // every index must stay below that first count.
                    if (frameMap.frames == null) {
                        frameMap.frames = new int[count][];
                    }
                    while (true) {
                        int i = buf.readUnsignedByte();
                        if (i == 255) {
                            break;
                        }
                        // The low seven bits pick the slot and the top bit says value rows follow:
                        // 133 gives slot 5 with rows.
                        int index = i & 127;
                        boolean hasParams = (i & 128) != 0;
                        int paramCount = buf.readUnsignedByte();
                        int[] params = new int[paramCount];
                        int j = 0;
                        while (j < paramCount) {
                            params[j] = buf.readSmartShort();
                            ++j;
                        }
                        frameMap.frames[index] = params;
                        if (hasParams) {
                            if (frameMap.frameData == null) {
                                frameMap.frameData = new Object[frameMap.frames.length][];
                            }
                            // The params just read double as the type ids for decodeValues.
                            frameMap.frameData[index] = ArrayDecoder.decodeValues(buf, params);
                        }
                    }
                }
            }
        }
        FrameDef.cache.put(frameMap, k);
        return frameMap;
    }

    public static void setSource(CacheGroup cacheGroup) {
        FrameDef.source = cacheGroup;
    }
}
