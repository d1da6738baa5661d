/*
 * Decodes a config record into parallel opcode and value arrays plus optional int parameter maps,
 * and caches the results by id. load checks the cache first, then finds the group in Game.archive
 * by the id's decimal name and decodes it. decode reads a trailer at the end of the data first,
 * which gives the record count, six short fields and the maps. It then rewinds and reads opcode
 * records until the trailer starts.
 */
package app.render;

public final class ConfigType extends LinkedNode2 {
   public int typeGroup;
   public int width;
   public int height;
   public int zoom;
   /**
    * Parallel arrays: slot i holds opcode i, and only the array that its opcode selects is filled.
    */
   public int[] opcodes;
   public int[] intValues;
   public String[] stringValues;
   public long[] longValues;
   public int offsetX;
   public NodeHashTable[] paramMaps;
   public int offsetY;

   public static final LruCache cache = new LruCache(128);

   public ConfigType() {
   }

   public final String getString(int index) {
      return this.stringValues[index];
   }

   public final long getLong(int index) {
      return this.longValues[index];
   }

   public static ConfigType decode(byte[] data) {
      ConfigType type = new ConfigType();
      PacketBuffer buffer = new PacketBuffer(data);
      // The last two bytes give the trailer length, and the 16 bytes before the trailer hold the
      // count and six shorts; 100 bytes with a trailer of 10 give end = 100 - 2 - 10 - 16 = 72.
      buffer.position = (data.length - 2) * 228932457;
      int trailerLength = buffer.readUnsignedShort();
      int end = buffer.data.length - 2 - trailerLength - 16;
      buffer.position = end * 228932457;
      int count = buffer.readInt();
      type.width = buffer.readUnsignedShort();
      type.offsetX = buffer.readUnsignedShort();
      type.height = buffer.readUnsignedShort();
      type.offsetY = buffer.readUnsignedShort();
      type.zoom = buffer.readUnsignedShort();
      type.typeGroup = buffer.readUnsignedShort();
      int mapCount = buffer.readUnsignedByte();
      int index;
      if (mapCount > 0) {
         type.paramMaps = new NodeHashTable[mapCount];

         for(index = 0; index < mapCount; ++index) {
            int entries = buffer.readUnsignedShort();
            // An empty map still gets a one-bucket table.
            int capacity = entries > 0 ? MathUtil.nextPowerOfTwo(entries) : 1;
            NodeHashTable map = new NodeHashTable(capacity);
            type.paramMaps[index] = map;

            while(entries-- > 0) {
               int key = buffer.readInt();
               int value = buffer.readInt();
               map.insert(new IntHolder(value), key);
            }
         }
      }

      buffer.position = 0;
      // A leading nullable string precedes the records and is skipped.
      buffer.readNullableString();
      type.opcodes = new int[count];
      type.intValues = new int[count];
      type.stringValues = new String[count];
      type.longValues = new long[count];

      for(index = 0; buffer.position * -661977895 < end; ++index) {
         int opcode = buffer.readUnsignedShort();
         // Opcode 3 reads a string and 61 a long. Opcodes 21, 38, 39, 62, 63 and any above 99 read
         // a byte, and all others read an int. count must cover every record before end, or the
         // array writes throw.
         switch(opcode) {
         case 3:
            type.stringValues[index] = buffer.readString();
            break;
         case 21:
         case 38:
         case 39:
            type.intValues[index] = buffer.readUnsignedByte();
            break;
         case 61:
            type.longValues[index] = buffer.readLong();
            break;
         case 62:
         case 63:
            type.intValues[index] = buffer.readUnsignedByte();
            break;
         default:
            if (opcode <= 99) {
               type.intValues[index] = buffer.readInt();
            } else {
               type.intValues[index] = buffer.readUnsignedByte();
            }
         }

         type.opcodes[index] = opcode;
      }

      return type;
   }

   public static ConfigType load(int id) {
      long key = (long)(id << 16);
      ConfigType type = (ConfigType)cache.get(key);
      if (type != null) {
         return type;
      } else {
         String name = String.valueOf(id);
         int groupId = Game.archive.getGroupId(name);
         if (groupId == -1) {
            return null;
         } else {
            byte[] data = Game.archive.getFile(groupId);
            // Misses and short data return null without caching, so each retry goes back to the
            // archive.
            if (data != null && data.length > 1) {
               type = decode(data);
               cache.put(type, key);
               return type;
            } else {
               return null;
            }
         }
      }
   }

   public static ConfigType loadWithFallback(int id, int group, int fallbackGroup) {
      // Tries (group << 8) + id, then ((-3 - fallbackGroup) << 8) + id, then id - 512; id 5, group
      // 2 and fallbackGroup 0 give 517, then -763, then -507.
      ConfigType type = load((group << 8) + id);
      if (type != null) {
         return type;
      } else {
         type = load((-3 - fallbackGroup << 8) + id);
         if (type != null) {
            return type;
         } else {
            type = load(id - 512);
            if (type != null) {
               return type;
            } else {
               return null;
            }
         }
      }
   }
}
