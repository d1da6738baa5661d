/*
 * Decodes object definitions by id from an archive and caches them, then resolves a definition's
 * variant through shared bit values. load fills defaults, then applies opcode-tagged fields from
 * the archive file until opcode 0. resolveVariant picks an id from morphIds using a value from
 * BitMasks and loads that id in turn. formatName substitutes a number into the name. The archive
 * fields are static and must be set before the first cache miss.
 */
package app.render;

public final class ObjectDefinition3 extends LinkedNode2 {
    /**
     * load caches every result by id here, including definitions built only from defaults when the
     * archive has no file.
     */
    public static final LruCache definitionCache = new LruCache(64);
    public static final LruCache layoutCache     = new LruCache(64);
    public static final LruCache shapeCache      = new LruCache(20);
    public static CacheGroup configArchive;
    public static CacheGroup indexArchive;
    public static CacheGroup modelArchive;
    public String name;
    public int    varbitIndex;
    public int    varpId;
    public int    varbitId;
    public int    varpIndex;
    public int    animId;
    public int    standAnimId;
    public int    walkAnimId;
    public int    morphId;
    public int    sizeX;
    public int color;
    public int[] morphIds;
    public int    contrast;
    public int    ambient;
    public int    fogLevel;
    public int    mapIconId;


    public static ObjectDefinition3 load(int id) {
        final long key = id;
        final LruCache cache = ObjectDefinition3.definitionCache;
        final ObjectDefinition3 cached = (ObjectDefinition3) cache.get(key);

        if (cached != null) {
            return cached;
        }

        // Group 32 of configArchive holds the encoded definition; a null result leaves all
        // defaults in place.
        final byte[] data = ObjectDefinition3.configArchive.getFile(32, id);
        final ObjectDefinition3 obj = new ObjectDefinition3();
        obj.animId = -1;
        obj.standAnimId = -1;
        obj.walkAnimId = -1;
        obj.contrast = 0;
        obj.ambient = 0;
        obj.morphId = -1;
        obj.name = "";
        obj.varbitId = -1;
        obj.varpIndex = 0;
        obj.varbitIndex = -1;
        obj.varpId = -1;
        obj.sizeX = -1;
        obj.color = 16777215;
        obj.fogLevel = 70;
        obj.mapIconId = -1;

        if (data != null) {
            final PacketBuffer buf = new PacketBuffer(data);

            // Reads opcode-tagged fields until opcode 0. An opcode with no branch consumes nothing
            // more, so the bytes after it are read as the next opcode.
            while (true) {
                final int opcode = buf.readUnsignedByte();

                if (opcode == 0) {
                    break;
                }

                if (opcode == 1) {
                    obj.sizeX = buf.readOptionalId();
                } else if (opcode == 2) {
                    obj.color = buf.readUnsigned24();
                } else if (opcode == 3) {
                    obj.mapIconId = buf.readOptionalId();
                } else if (opcode == 4) {
                    obj.standAnimId = buf.readOptionalId();
                } else if (opcode == 5) {
                    obj.animId = buf.readOptionalId();
                } else if (opcode == 6) {
                    obj.walkAnimId = buf.readOptionalId();
                } else if (opcode == 7) {
                    obj.contrast = buf.readShortSigned();
                } else if (opcode == 8) {
                    obj.name = buf.readStringNonNull();
                } else if (opcode == 9) {
                    obj.fogLevel = buf.readUnsignedShort();
                } else if (opcode == 10) {
                    obj.ambient = buf.readShortSigned();
                } else if (opcode == 11) {
                    // Opcode 11 carries no payload and only sets morphId to 0.
                    obj.morphId = 0;
                } else if (opcode == 12) {
                    obj.varbitId = buf.readUnsignedByte();
                } else if (opcode == 13) {
                    obj.varpIndex = buf.readShortSigned();
                } else if (opcode == 14) {
                    obj.morphId = buf.readUnsignedShort();
                } else if (opcode == 17 || opcode == 18) {
                    obj.varbitIndex = buf.readUnsignedShort();

                    // An unsigned short of 65535 stands for none and becomes -1, here and for the
                    // ids below.
                    if (obj.varbitIndex == '\uffff') {
                        obj.varbitIndex = -1;
                    }

                    obj.varpId = buf.readUnsignedShort();

                    if (obj.varpId == '\uffff') {
                        obj.varpId = -1;
                    }

                    int defaultId = -1;

                    if (opcode == 18) {
                        defaultId = buf.readUnsignedShort();

                        if (defaultId == '\uffff') {
                            defaultId = -1;
                        }
                    }

                    // count+1 ids follow, and one more slot holds defaultId. For count 2, indices
                    // 0 to 2 come from the stream and index 3 holds the default, which stays -1
                    // for opcode 17.
                    final int count = buf.readUnsignedByte();
                    obj.morphIds = new int[count + 2];

                    for (int index = 0; index <= count; ++index) {
                        obj.morphIds[index] = buf.readUnsignedShort();

                        if (obj.morphIds[index] == '\uffff') {
                            obj.morphIds[index] = -1;
                        }
                    }

                    obj.morphIds[count + 1] = defaultId;
                }
            }
        }

        cache.put(obj, key);
        return obj;
    }

    /**
     * Replaces each "%1" in name with self in decimal, rescanning from the start after every
     * replacement; for example, "Level %1" with 5 gives "Level 5".
     */
    public final String formatName(int self) {
        String string = name;

        while (true) {
            final int arg = string.indexOf("%1");

            if (arg < 0) {
                return string;
            }

         final String prefix = string.substring(0, arg);
         final int unused = StringUtil.DEFAULT;
         final String mid = Integer.toString(self);
         final String suffix = string.substring(arg + 2);

         string = prefix + mid + suffix;
        }
    }

    /**
     * Takes an index from extractBits on varbitIndex when set, otherwise from bitsB at varpId,
     * otherwise -1. morphIds must be non-null, and only opcodes 17 and 18 set it.
     */
    public final ObjectDefinition3 resolveVariant() {
        int bit = varbitIndex;
        int index;

        if (bit != -1) {
            index = BitMasks.extractBits(bit);
        } else {
            final int varp = varpId;

            if (varp != -1) {
                index = BitMasks.bitsB[varp];
            } else {
                index = -1;
            }
        }

        final int selected;

        // Out-of-range indices fall back to the last entry.
        if (index >= 0 && index < morphIds.length - 1) {
            selected = morphIds[index];
        } else {

            final int[] ids = morphIds;
            selected          = ids[ids.length - 1];
        }

        if (selected != -1) {
            return ObjectDefinition3.load(selected);
        } else {

            return null;
        }
    }
}
