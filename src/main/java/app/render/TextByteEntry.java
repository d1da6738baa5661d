/*
 * Decodes an optional label, followed by three bytes only when the label is present, and copies
 * the result into a ResourceEntry. encode always overwrites name, but leaves mode and kind
 * untouched when the label is null.
 */
package app.render;

public final class TextByteEntry extends Decoder {
   public byte mode;
   public byte flags;
   public String label;

   public final void encode(ResourceEntry entry) {
      entry.name = this.label;
      if (entry.name != null) {
         entry.mode = this.flags;
         entry.kind = this.mode;
      }

   }

   public final void decode(PacketBuffer buffer) {
      this.label = buffer.readNullableString();
      if (this.label != null) {
         // The first of the three bytes is read and discarded.
         buffer.readUnsignedByte();
         this.flags = buffer.readByte();
         this.mode = buffer.readByte();
      }

   }
}
