package app.map.region;

import app.core.CompositeScope;
import app.render.Camera;
import app.render.PacketBuffer;

/**
 * Reads chat text: a character count in the readSmartShort form, then the Huffman-coded
 * characters.
 */
public final class MessageCodec {

   /**
    * Huffman code built by CompositeScope(byte[]) from the per-symbol bit lengths; set when the
    * code table is loaded.
    */
   public static CompositeScope huffman;

   /**
    * Decodes one message at the buffer's position and moves the position past its coded bytes.
    */
   public static String decode(PacketBuffer buffer) {
      int length = buffer.readSmartShort();
      byte[] text = new byte[length];
      int used = huffman.decode(buffer.position * -661977895, length, buffer.data, text);
      buffer.position += used * 228932457;
      return Camera.decodeString(text, 0, length);
   }
}
