/*
 * Decodes parameter definitions by id from archive group 11, caching each result, and reports the
 * default value for the definition's type. Opcodes fill the type, an int, long or string default
 * and a visibility flag until opcode 0. getValue returns the string default or a boxed long,
 * depending on what ProtocolTable maps the type to.
 */
package app.render;

public final class ParamDefinition extends LinkedNode2 {
   public static final LruCache cache = new LruCache(64);
   public static CacheGroup archive;
   public String defaultString;
   public int type;
   public int defaultInt;
   public boolean visible;
   public long defaultLong;

   /**
    * load reads archive on any cache miss, so this must be called before then.
    */
   public static void setArchive(CacheGroup group) {
      archive = group;
   }

   public static ParamDefinition load(int id) {
      long key = id;
      LruCache c = cache;
      ParamDefinition definition = (ParamDefinition) c.get(key);

      if (definition != null) {
         return definition;
      } else {
         byte[] data = archive.getFile(11, id);

         definition = new ParamDefinition();
         definition.visible = true;

         if (data != null) {
            PacketBuffer b = new PacketBuffer(data);

            while (true) {
               int opcode = b.readUnsignedByte();

               if (opcode == 0) {
                  break;
               }

               if (opcode == 1) {
                  // Opcode 1 carries one character; byte 0 is rejected, and after translation only
                  // 's' gives type 36, while any other character gives 0.
                  int ch = b.readByte() & 0xff;

                  if (ch == 0) {
                     throw new IllegalArgumentException("" + Integer.toString(ch, 16));
                  }

                  // Bytes 128-159 map through the extended character table.
                  if (ch >= 128 && ch < 160) {
                     char translated = Game.extendedChars[ch - 128];

                     if (translated == 0) {
                        translated = '?';
                     }

                     ch = translated;
                  }

                  char prefix = (char) ch;

                  if (prefix == 's') {
                     definition.type = 36;
                  } else {
                     definition.type = 0;
                  }
               } else if (opcode == 8) {
                  definition.type = b.readUnsignedByte();
               } else if (opcode == 2) {
                  definition.defaultInt = b.readInt();
               } else if (opcode == 4) {
                  definition.visible = false;
               } else if (opcode == 5) {
                  definition.defaultString = b.readString();
               } else if (opcode == 7) {
                  definition.defaultLong = b.readLong();
               }
            }
         }

         c.put(definition, key);
         return definition;
      }
   }

   public final Object getValue() {
      if (this.isString()) {
         return defaultString;
      }

      // Both ternary branches are long, so an int default is widened and boxed as a Long like a
      // long one.
      return this.isLong() ? defaultLong : (long) defaultInt;
   }

   public final boolean isString() {
      int v = type;
      // type indexes the table directly, so a type outside its bounds throws.
      return ProtocolTable.TABLE[v] == VarType.STRING;
   }

   public final boolean isLong() {
      int v = type;
      return ProtocolTable.TABLE[v] == VarType.LONG;
   }
}
