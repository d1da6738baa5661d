/*
 * Reads a list position from a packet and later removes the entry at that position from a
 * ResourceEntry. decode must run before encode so that index is set.
 */
package app.render;

import java.util.Objects;

import osrs.Client;

public final class RemoveOp extends Decoder
{
   public int index;


   public RemoveOp()
   {
      super();
   }

   @Override
   public final void encode(final ResourceEntry entry)
   {
      final int index2 = this.index;
      // The cast throws ClassCastException before anything is removed if that element is not a
      // NamedItem.
      NamedItem item = (NamedItem)entry.entries.get(index2);
      Objects.requireNonNull(Client.instance.entryListener);
      entry.entries.remove(index2);
      // Clearing indices drops any lookup built over the list, now that positions after index have
      // shifted down.
      entry.indices = null;
   }

   @Override
   public final void decode(PacketBuffer buffer)
   {
      // Layout: unsigned short index, one skipped byte, then a marker byte.
      index = buffer.readUnsignedShort();
      buffer.readUnsignedByte();

      final int hash = buffer.readUnsignedByte();

      if (hash != 255)
      {
         // not the 255 marker: adjust the position and read an int
         buffer.position -= 228932457;
         buffer.readInt();
      }
   }
}
