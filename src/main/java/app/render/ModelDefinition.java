/*
 * Holds one definition's size, colour, texture and ordering values, filled from an opcode stream,
 * along with two static archive sources and two static LruCache instances built with 64. Fields
 * start at the values set in their initialisers and the constructor. decodeOpcodes overwrites only
 * the fields its opcodes name, so a stream holding just 0 keeps every default.
 */
package app.render;

public final class ModelDefinition extends LinkedNode2 {
   public static Archive sourceFirst;
   public static Archive sourceSecond;
   public static final LruCache cacheSmall = new LruCache(64);
   public static final LruCache cacheLarge = new LruCache(64);
   public int priority;
   public int rotationOffset = 0;
   public int colorR = 255;
   public int colorG = 255;
   public int textureId = -1;
   public int scale;
   public int sizeX;
   public int sizeY;
   public int height;
   /** Bars are listed by sortOrder; the one of the highest evictionWeight makes room first. */
   public int evictionWeight;
   public int sortOrder;

   public ModelDefinition() {
      this.scale = 70;
      this.sizeX = -1;
      this.sizeY = -1;
      this.height = 30;
   }

   /**
    * Reads opcode and value pairs until opcode 0. Opcodes 1 and 6 give evictionWeight and sortOrder. Unknown
    * opcodes consume no payload, so the next byte is taken as an opcode.
    */
   public final void decodeOpcodes(PacketBuffer buffer) {
      while(true) {
         int opcode = buffer.readUnsignedByte();
         boolean done;
         if(opcode == 0) {
            done = true;
         } else {
            done = false;
         }

         if(done) {
            return;
         }

         boolean skipValue;
         if(opcode == 1) {
            skipValue = true;
         } else {
            skipValue = false;
         }

         if(skipValue) {
            this.evictionWeight = buffer.readUnsignedShort();
         } else if(opcode == 2) {
            this.colorR = buffer.readUnsignedByte();
         } else if(opcode == 3) {
            this.colorG = buffer.readUnsignedByte();
         } else if(opcode == 4) {
            // Opcode 4 reads no value and forces textureId to 0, while opcode 11 reads a two-byte
            // id; whichever comes later in the stream wins.
            this.textureId = 0;
         } else if(opcode == 5) {
            // Example: bytes 5, 0, 100, 0 set scale to 100 and then end decoding.
            this.scale = buffer.readUnsignedShort();
         } else if(opcode == 6) {
            this.sortOrder = buffer.readUnsignedByte();
         } else if(opcode == 7) {
            this.sizeX = buffer.readSmartSignedInt();
         } else if(opcode == 8) {
            this.sizeY = buffer.readSmartSignedInt();
         } else if(opcode == 11) {
            this.textureId = buffer.readUnsignedShort();
         } else if(opcode == 14) {
            this.height = buffer.readUnsignedByte();
         } else if(opcode == 15) {
            this.rotationOffset = buffer.readUnsignedByte();
         }
      }
   }

   /**
    * Replaces both static sources; each CacheGroup is stored in an Archive field, so it must be an
    * Archive.
    */
   public static void setSources(CacheGroup first, CacheGroup second) {
      sourceFirst = first;
      sourceSecond = second;
   }
}
