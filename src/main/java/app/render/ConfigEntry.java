/*
 * Decodes one record from a PacketBuffer into its fields, then copies them into the NamedItem at
 * position index in a ResourceEntry's entries. decode must run before encode, because encode only
 * copies what decode stored. The variant fixed at construction changes only the wire layout:
 * variant 0 has one extra unsigned byte before the record and one after it, and both layouts skip
 * a long.
 */
package app.render;

public final class ConfigEntry extends Decoder {
   public String text;
   public int level;
   public int index;
   public final int variant;
   public byte kind;

   public ConfigEntry(int variant) {
      this.variant = variant;
   }

   public final void encode(ResourceEntry entry) {
      // Both branches make the same assignments, so variant has no effect here. The cast throws if
      // the element at index is not a NamedItem.
      switch(variant) {
      case 0:
         {
            NamedItem entryData = (NamedItem) entry.entries.get(index);
            entryData.flags = kind;
            entryData.sortIndex = level;
            entryData.definition = new NameKey(text);
            break;
         }
      default:
         {
            NamedItem entryData = (NamedItem) entry.entries.get(index);
            entryData.flags = kind;
            entryData.sortIndex = level;
            entryData.definition = new NameKey(text);
            break;
         }
      }
   }

   public final void decode(PacketBuffer buffer) {
      switch(variant) {
      // Variant 0 layout: skipped byte, index, kind, level, skipped long, text, skipped byte.
      case 0:
         buffer.readUnsignedByte();
         index = buffer.readUnsignedShort();
         kind = buffer.readByte();
         level = buffer.readUnsignedShort();
         buffer.readLong();
         text = buffer.readString();
         buffer.readUnsignedByte();
         break;
      default:
         index = buffer.readUnsignedShort();
         kind = buffer.readByte();
         level = buffer.readUnsignedShort();
         buffer.readLong();
         text = buffer.readString();
      }
   }
}
