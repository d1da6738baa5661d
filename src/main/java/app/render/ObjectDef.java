/*
 * Loads object definitions by id from defaultSource: fills in defaults, applies an opcode stream
 * and memoizes the result in the static LruCache. After parsing, four SpriteLayout bounds are
 * derived from the x, y and size fields. setSources must run before the first uncached load.
 */
package app.render;

import app.map.region.ComponentLookup;

public final class ObjectDef extends LinkedNode2 {

    public static CacheGroup defaultSource;
    public static CacheGroup membersSource;
    public static final LruCache cache = new LruCache(64);
    public static final LruCache modelCache = new LruCache(64);
    public int morphValue;
    public int length;
    public SpriteLayout boundsA;
    public SpriteLayout[] boundsB;
    public boolean members;
    public String name;
    public String[] actions;
    public int sizeX;
    public int sizeY;
    public int mapIcon;
    public RotationMode ambientSound;
    public DepthMode soundRange;
    public int width;
    public int category;
    public int ambientValue;
    public int x;
    public int y;
    public int id;

    public static ObjectDef load(int id) {
        long k = id;
        ObjectDef getobj = (ObjectDef) ObjectDef.cache.get(k);
        if (getobj != null) {
            return getobj;
        }
        else {
            // A missing file leaves every default in place; that result is still cached.
            byte[] data = ObjectDef.defaultSource.getFile(72, id);
            ObjectDef obj = new ObjectDef();
            // Defaults are set before parsing, so any field whose opcode is absent keeps them;
            // name defaults to the text "null", not a null reference.
            obj.name = "null";
            obj.actions = new String[5];
            obj.members = false;
            obj.width = 0;
            obj.length = 0;
            obj.sizeX = 0;
            obj.sizeY = 0;
            obj.x = 0;
            obj.y = 0;
            obj.mapIcon = -1;
            obj.boundsB = new SpriteLayout[4];
            obj.category = 0;
            obj.ambientSound = RotationMode.DEFAULT;
            obj.soundRange = DepthMode.DEFAULT;
            obj.ambientValue = -1;
            obj.morphValue = 39188;
            obj.id = id;
            if (data != null) {
                PacketBuffer buf = new PacketBuffer(data);
                while (true) {
                    int opcode = buf.readUnsignedByte();
                    // Zero ends the stream; opcodes without a case read nothing, and the loop
                    // moves on to the next byte.
                    if (opcode == 0) {
                        break;
                    }
                    String[] actions = obj.actions;
                    if (opcode == 20) {
                        // Opcode 20 reads a short and then restores the position, so the switch
                        // below still consumes that short exactly once.
                        int save = buf.position;
                        buf.readUnsignedShort();
                        buf.position = save;
                    }
                    switch (opcode) {
                        case 2:
                            obj.category = buf.readUnsignedByte();
                            break;
                        case 4:
                            // Opcodes 4 to 7 read signed shorts, so widths and sizes may be
                            // negative; opcodes 8 and 9 read unsigned positions.
                            obj.width = buf.readShortSigned();
                            break;
                        case 5:
                            obj.length = buf.readShortSigned();
                            break;
                        case 6:
                            obj.sizeX = buf.readShortSigned();
                            break;
                        case 7:
                            obj.sizeY = buf.readShortSigned();
                            break;
                        case 8:
                            obj.x = buf.readUnsignedShort();
                            break;
                        case 9:
                            obj.y = buf.readUnsignedShort();
                            break;
                        case 12:
                            obj.name = buf.readString();
                            break;
                        case 14:
                            obj.members = true;
                            break;
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            // Opcodes 15 to 19 fill action slots 0 to 4, and the text Hidden, in
                            // any letter case, empties the slot. Each of these opcodes also sets
                            // members.
                            actions[opcode - 15] = buf.readString();
                            if (actions[opcode - 15].equalsIgnoreCase("Hidden")) {
                                actions[opcode - 15] = null;
                            }
                            obj.members = true;
                            break;
                        case 20:
                            buf.readUnsignedShort();
                            break;
                        case 23:
                            // The byte selects one of the listed constants through
                            // ComponentLookup.findById; the field keeps DEFAULT until such an
                            // opcode appears.
                            obj.ambientSound = (RotationMode) ComponentLookup.findById(new RotationMode[]{RotationMode.FIRST, RotationMode.SECOND, RotationMode.THIRD, RotationMode.FOURTH}, buf.readUnsignedByte());
                            break;
                        case 24:
                            obj.soundRange = (DepthMode) ComponentLookup.findById(new DepthMode[]{DepthMode.FIRST, DepthMode.SECOND, DepthMode.THIRD}, buf.readUnsignedByte());
                            break;
                        case 25:
                            obj.mapIcon = buf.readUnsignedShort();
                            break;
                        case 26:
                            obj.ambientValue = buf.readSmartSignedInt();
                            break;
                        case 27:
                            // Falls through into default, whose continue has the same effect as
                            // break here.
                            obj.morphValue = buf.readUnsignedShort();
                        default:
                            continue;
                    }
                }
            }
            // boundsA uses x and y as read; each boundsB slot shifts both by a fixed amount, so x
            // = 10, y = 20 put slot 0 at 266, 276.
            obj.boundsA = new SpriteLayout(obj.x, obj.y, obj.sizeX, obj.sizeY);
            obj.boundsB[0] = new SpriteLayout(obj.x + 256, obj.y + 256, obj.sizeX, obj.sizeY);
            obj.boundsB[2] = new SpriteLayout(obj.x + 362, obj.y + 362, obj.sizeX, obj.sizeY);
            // Slots 1 and 3 share one SpriteLayout instance, so a change through one shows in the
            // other.
            obj.boundsB[1] = obj.boundsB[3] = new SpriteLayout(obj.x + 334, obj.y + 334, obj.sizeX, obj.sizeY);
            ObjectDef.cache.put(obj, k);
            return obj;
        }
    }

    public static void setSources(CacheGroup cacheGroup1, CacheGroup cacheGroup2) {
        defaultSource = cacheGroup1;
        membersSource = cacheGroup2;
    }
}
