/*
 * Pairs a read from a PacketBuffer with the matching write back.
 */
package app.render;

public interface Codec {
   Object read(PacketBuffer buffer);

   void write(Object value, PacketBuffer buffer);
}
