/*
 * Loads definitions by id from file group 15 of the archive stored by setProvider, and decodes
 * each one from an opcode stream into ids, a range with values, and two typed value pairs. Results
 * go into a static LruCache built with size 16 and keyed by the id as a long, so a cache hit skips
 * the archive read. An id with no data still yields, and caches, a Definition with no fields
 * filled.
 */
package client;

import app.render.Archive;
import app.render.LruCache;
import app.render.PacketBuffer;
import model.TypePair;

public final class Definition extends CacheNode {
   public static final LruCache CACHE;
   public final RangeSpec rangeSpec;
   public final TypePair typePair;
   public int[] ids;

   static {
      CACHE = new LruCache(16);
   }

   public Definition() {
      super();
      this.rangeSpec = new RangeSpec();
      this.typePair = new TypePair();
   }

   /**
    * This must run before the first load that misses the cache, since load calls getFile on the
    * stored archive and a null archive would throw NullPointerException.
    */
   public static  void setProvider(Archive archive) {
      Globals.definitionArchive = archive;
   }

   /**
    * The cache is checked first, and only a miss reads and parses archive data. Example: the bytes
    * 1, 2, two 4-byte ints, then 0 give ids of length 2 holding those ints.
    */
   public static Definition load(int id) {
      long key = (long)id;
      LruCache cache = CACHE;
      Definition cached = (Definition) cache.get(key);
      if (cached != null) {
         return cached;
      } else {
         byte[] data = Globals.definitionArchive.getFile(15, id);
         Definition definition = new Definition();
         if (data != null) {
            PacketBuffer buffer = new PacketBuffer(data);

            while(true) {
               // Each opcode is one unsigned byte. An unrecognised opcode reads nothing more, so
               // the byte after it is taken as the next opcode.
               int opcode = buffer.readUnsignedByte();
               if (opcode == 0) {
                  break;
               }

               if (opcode == 1) {
                  // The count is an unsigned byte, so each list holds 0 to 255 ints; a repeated
                  // opcode replaces the earlier array.
                  int count = buffer.readUnsignedByte();
                  definition.ids = new int[count];

                  for(int index = 0; index < count; ++index) {
                     definition.ids[index] = buffer.readInt();
                  }
               } else if (opcode == 2) {
                  definition.rangeSpec.start = buffer.readInt();
                  definition.rangeSpec.end = buffer.readInt();
                  int count = buffer.readUnsignedByte();
                  definition.rangeSpec.values = new int[count];

                  for(int index = 0; index < count; ++index) {
                     ((int[])definition.rangeSpec.values)[index] = buffer.readInt();
                  }
               } else if (opcode == 3) {
                  // The type byte indexes ValueType.VALUES directly, so a byte at or past the
                  // array's length throws ArrayIndexOutOfBoundsException.
                  definition.typePair.firstType = ValueType.VALUES[buffer.readUnsignedByte()];
                  definition.typePair.firstValue = buffer.readInt();
               } else if (opcode == 4) {
                  definition.typePair.secondType = ValueType.VALUES[buffer.readUnsignedByte()];
                  definition.typePair.secondValue = buffer.readInt();
               }
            }
         }

         // The value comes before the key in this put call. Empty definitions are cached too, so a
         // missing file is not fetched again while the entry stays cached.
         cache.put(definition, key);
         return definition;
      }
   }

}
