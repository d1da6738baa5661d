/*
 * Reads a named entry record from a packet and later appends it, as a new NamedItem, to a
 * ResourceEntry's list. decode must run first so that name, sortIndex and flags are set when
 * encode uses them.
 */
package app.render;

import java.util.Objects;

import osrs.Client;

public final class NamedEntryOp extends Decoder
{
   public String name;
   public byte flags;
   public int sortIndex;

   public NamedEntryOp()
   {
      super();
   }

   @Override
   public final void encode(final ResourceEntry entry)
   {
      final NamedItem item = new NamedItem();
      item.definition = new NameKey(name);
      item.sortIndex = sortIndex;
      item.flags = flags;
      entry.entries.add(item);
      // Clearing indices drops any lookup built over the list before the append.
      entry.indices = null;
      // Throws NullPointerException if the client has no entry listener, after the item has
      // already been added.
      Objects.requireNonNull(Client.instance.entryListener);
   }

   @Override
   public final void decode(PacketBuffer buffer)
   {
      final int hash = buffer.readUnsignedByte();

      if (hash != 255)
      {
          // not the 255 marker: adjust the position and read an int
          buffer.position -= 228932457;
          buffer.readInt();
      }

      // Field order is fixed: nullable name, unsigned short sortIndex, signed flags byte, then a
      // trailing int that is read and discarded.
      name = buffer.readNullableString();
      sortIndex = buffer.readUnsignedShort();
      flags = buffer.readByte();
      buffer.readInt();
   }
}
