/*
 * Converts chat text to and from Huffman-coded bytes using the shared table in huffman, which must
 * be loaded before any call. decode and the PacketBuffer encode move the buffer's position past
 * what they read or write. sendPublic wraps encode in an outgoing packet whose first byte it fills
 * in after encoding.
 */
package app.map.region;

import app.core.CompositeScope;
import app.render.BitBuffer;
import app.render.Camera;
import app.render.ChunkWriter;
import app.render.IntTable;
import app.render.PacketBuffer;
import app.render.PooledStream;
import osrs.Client;

/**
 * Reads and writes chat text: a character count in the readSmartShort form, then the
 * Huffman-coded characters.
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
      // huffman.decode fills length symbols into text and returns how many input bytes it used.
      int used = huffman.decode(buffer.position * -661977895, length, buffer.data, text);
      buffer.position += used * 228932457;
      return Camera.decodeString(text, 0, length);
   }

   /**
    * Sends a line of public chat to the game server: a packet of the line's size in a byte, then
    * the line in the form decode reads. The server sends it back in the player's update block.
    */
   public static void sendPublic(String text) {
      ChunkWriter writer = Client.packetWriter;
      PooledStream packet = PooledStream.allocateFor(IntTable.ENTRY_17_M1, writer.filter);
      BitBuffer out = packet.buffer;
      out.writeByte(0);
      // start is the offset just after the placeholder byte, so start - 1 is the byte patched
      // below.
      int start = out.position * -661977895;
      encode(out, text);
      // Back-patches the number of bytes written after the placeholder, character count included;
      // the cast keeps only the low 8 bits.
      out.data[start - 1] = (byte) (out.position * -661977895 - start);
      writer.addChunk(packet);
   }

   /**
    * Writes text at the buffer's position in the form decode reads: its character count with
    * writeCompactUnsigned, then each character's code.
    */
   public static void encode(PacketBuffer buffer, String text) {
      byte[] chars = new byte[text.length()];
      // chars is sized to the text's length, and encodeString returns how many of its bytes it
      // filled.
      int length = Camera.encodeString(text, text.length(), chars, 0);
      buffer.writeCompactUnsigned(length);
      // The symbol codes start right after the count, and position then moves past them.
      int used = encode(chars, length, buffer.data, buffer.position * -661977895);
      buffer.position += used * 228932457;
   }

   /**
    * Writes the codes of length symbols from input into output at offset, most significant bit
    * first, and returns the bytes written, the last one padded with zero bits. The codes are
    * CompositeScope's: left-aligned in first, their bit lengths in second.
    */
   public static int encode(byte[] input, int length, byte[] output, int offset) {
      int[] codes = (int[]) huffman.first;
      byte[] lengths = (byte[]) huffman.second;
      // bit counts in bits from the start of output, beginning at byte offset.
      int bit = offset << 3;
      for (int i = 0; i < length; i++) {
         int symbol = input[i] & 255;
         int code = codes[symbol];
         int bits = lengths[symbol];
         // A symbol with no code throws, with the symbol's number as the message.
         if (bits == 0) {
            throw new IllegalArgumentException("" + symbol);
         }
         for (int n = 0; n < bits; n++, bit++) {
            // A byte is cleared as its first bit is written, as output may hold old data.
            if ((bit & 7) == 0) {
               output[bit >> 3] = 0;
            }
            // Shifting left by n brings bit n of the left-aligned code to the sign bit. Example: a
            // 3-bit code 101 is 0xA0000000, so n 0 and n 2 set bits and n 1 leaves its bit clear.
            if ((code << n & Integer.MIN_VALUE) != 0) {
               output[bit >> 3] |= (byte) (0x80 >>> (bit & 7));
            }
         }
      }
      // Rounds up to whole bytes. Example: 3 bits from offset 5 end at bit 43, and (43 + 7) >> 3 =
      // 6, minus 5, gives 1. Empty input returns 0.
      return (bit + 7 >> 3) - offset;
   }
}
