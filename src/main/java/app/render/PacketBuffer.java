/*
 * A byte buffer with one cursor that both reads and writes a binary format: fixed-width integers
 * in several byte orders and biased forms, compact "smart" and varint numbers, strings, a CRC-32
 * check, XTEA block encryption and modular exponentiation of the contents. The cursor is stored
 * encoded. Each access multiplies it by -661977895 to get a byte offset, and adding k times
 * 228932457 steps it k bytes. Most writers have a reader that undoes them, so changing a byte
 * order means changing its partner too. There are no explicit bounds checks, so running past data
 * throws ArrayIndexOutOfBoundsException.
 */
package app.render;

import app.util.FixedMath;

import java.math.BigInteger;

public class PacketBuffer extends LinkNode {

   /**
    * Filled by the second static loop with the same shift-and-xor scheme as the 32-bit table,
    * giving one 64-bit entry per byte value.
    */
   public static final long[] crc64Table;
   /**
    * Lookup table for computeCrc32. Entry i is the remainder of byte i after eight reflected shift
    * steps.
    */
   public static final int[] crc32Table = new int[256];
   public byte[] data;
   // Kept in encoded form; multiplying by -661977895 gives the byte offset.
   public int position;

   static {
      crc64Table = new long[256];

      // Reflected table build: for each byte value, eight times shift right and xor the constant
      // whenever the low bit before the shift was 1.
      for (int table32 = 0; table32 < 256; table32++) {
         int crc = table32;

         for (int bit = 0; bit < 8; bit++) {
            if ((crc & 1) == 1) {
               crc = crc >>> 1 ^ -306674912;
            } else {
               crc >>>= 1;
            }
         }

         crc32Table[table32] = crc;
      }

      for (int table64 = 0; table64 < 256; table64++) {
         long crc64 = (long) table64;

         for (int bit = 0; bit < 8; bit++) {
            if ((crc64 & 1L) == 1L) {
               crc64 = crc64 >>> 1 ^ -3932672073523589310L;
            } else {
               crc64 >>>= 1;
            }
         }

         crc64Table[table64] = crc64;
      }
   }

   /**
    * Writes a zero marker byte, the UTF-8 byte count via writeVarint, then the UTF-8 bytes, which
    * is the layout readUtf8String expects. Each char counts 1, 2 or 3 bytes by range, so each half
    * of a surrogate pair is encoded on its own as 3 bytes. Example: "é" (233) counts 2 and is
    * written as 0xC3 0xA9.
    */
   public final void writeString(String string) {
      int encodedLength = 0;

      int charIndex;
      char character;
      // This first pass only sizes the output, because the varint length must precede the bytes.
      for (charIndex = 0; charIndex < string.length(); charIndex++) {
         character = string.charAt(charIndex);
         if (character <= 127) {
            encodedLength++;
         } else if (character <= 2047) {
            encodedLength += 2;
         } else {
            encodedLength += 3;
         }
      }

      this.data[(this.position += 228932457) * -661977895 - 1] = 0;
      this.writeVarint(encodedLength);
      int start = this.position;
      byte[] dataX = this.data;
      // The loop writes through a plain byte offset; position stays at the start of the text until
      // the last line sets it from the end offset in index.
      int index = -661977895 * start;

      for (charIndex = 0; charIndex < string.length(); charIndex++) {
         character = string.charAt(charIndex);
         byte target;
         if (character <= 127) {
            target = (byte) character;
            dataX[index++] = target;
         } else if (character <= 2047) {
            target = (byte) (192 | character >> 6);
            dataX[index++] = target;
            dataX[index++] = (byte) ((character & 63) | 128);
         } else {
            dataX[index++] = (byte) (224 | character >> 12);
            dataX[index++] = (byte) ((character >> 6 & 63) | 128);
            dataX[index++] = (byte) ((character & 63) | 128);
         }
      }

      this.position = FixedMath.offsetPosition(index, -661977895 * start, 228932457, start);
   }

   /**
    * Copies length bytes from the cursor into buffer starting at buffer[0], advancing one byte per
    * copy.
    */
   public final void readBytes(int length, byte[] buffer) {
      for (int i = 0; i < length; i++) {
         buffer[i] = this.data[(this.position += 228932457) * -661977895 - 1];
      }
   }

   /**
    * Appends sourceData[0..length) at the cursor; writeBuffer and encryptModPow build on this.
    */
   public final void writeBytes(int length, byte[] sourceData) {
      for (int i = 0; i < length; i++) {
         this.data[(this.position += 228932457) * -661977895 - 1] = sourceData[i];
      }
   }

   /**
    * Rejects text with a NUL char, since readString stops at the first zero byte.
    * Camera.encodeString fills the chars at the cursor. The cursor then moves past one byte per
    * char plus the terminator, which is set to 0, matching nullTerminatedSize.
    */
   public final void writeStringNullTerminated(String string) {
      if (string.indexOf(0) >= 0) {
         throw new IllegalArgumentException("");
      } else {
         int position = this.position;
         int length = string.length();
         Camera.encodeString(string, length, this.data, -661977895 * this.position);
         this.data[(this.position = length * 228932457 + position + 228932457) * -661977895 - 1] = 0;
      }
   }

   /**
    * Scans forward to the first zero byte, leaving the cursor just past it, and decodes the bytes
    * before it with Camera.decodeString. A zero right at the cursor yields "" and consumes one
    * byte.
    */
   public final String readString() {
      int position = this.position * -661977895;

      byte[] bytes;
      int end;
      do {
         bytes = this.data;
         end = this.position += 228932457;
      } while (bytes[end * -661977895 - 1] != 0);

      // The length excludes the terminator: start 10 with the zero at 13 gives end offset 14 and
      // length 3.
      int length = end * -661977895 - position - 1;
      if (length == 0) {
         return "";
      } else {
         return Camera.decodeString(bytes, position, length);
      }
   }

   /**
    * Peeks without advancing. A first byte below 128 means one byte biased by 64 (-64..63);
    * otherwise it is two big-endian bytes minus 49152 (-16384..16383). Both 0x40 and 0xC0 0x00
    * read as 0.
    */
   public final int readSmartByteOffset() {
      return (this.data[-661977895 * this.position] & 255L) < 128L
         ? this.readUnsignedByte() - 64
         : this.readUnsignedShort() - 49152;
   }

   /**
    * Big-endian: the cursor is advanced two bytes first, then the pair just behind it is read, so
    * 0x12 0x34 gives 4660.
    */
   public final int readUnsignedShort() {
      int value = -661977895 * (this.position += 457864914);
      return ((this.data[value - 2] & 255) << 8) + (this.data[value - 1] & 255);
   }

   /**
    * Stores value+128; readByteBias and readUnsignedByteBias undo it.
    */
   public final void writeByteBias(int value) {
      this.data[(this.position += 228932457) * -661977895 - 1] = (byte) (value + 128);
   }

   /**
    * Writes the low byte biased by 128 first, then the high byte; readShortLE and
    * readShortSignedMixed read this layout.
    */
   public final void writeShortMixed(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) (value + 128);
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) (value >> 8);
   }

   /**
    * Big-endian, read back by readInt. Each store sets position to start plus k bytes, so the
    * cursor ends four bytes on.
    */
   public final void writeIntBE(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) (value >> 24);
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) (value >> 16);
      this.data[(this.position = start + 686797371) * -661977895 - 1] = (byte) (value >> 8);
      this.data[(this.position = start + 915729828) * -661977895 - 1] = (byte) value;
   }

   /**
    * The low 24 bits go out big-endian, read back by readUnsigned24; higher bits are dropped.
    */
   public final void writeInt24(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) (value >> 16);
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) (value >> 8);
      this.data[(this.position = start + 686797371) * -661977895 - 1] = (byte) value;
   }

   // Writes at an offset counted back from the current position; the offset is also the value written.
   public final void writeByteBackward(int value) {
      // The byte lands just before the last value bytes written, so after a 5-byte body
      // writeByteBackward(5) stores 5 right in front of it. The cursor does not move.
      if (value >= 0 && value <= 255) {
         this.data[this.position * -661977895 - value - 1] = (byte) value;
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Only the low bit counts, so 2 reads as false and 3 as true.
    */
   public final boolean readBoolean() {
      int value = this.readUnsignedByte();
      return (value & 1) == 1;
   }

   /**
    * Big-endian 16 bits, read by readUnsignedShort or readShortSigned.
    */
   public final void writeShort(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) (value >> 8);
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) value;
   }

   /**
    * Returns 128 minus the stored byte, undoing writeComplementByte.
    */
   public final byte readComplementByte() {
      return (byte) (128 - this.data[(this.position += 228932457) * -661977895 - 1]);
   }

   /**
    * Bytes b0 b1 b2 combine as b1 + b2<<8 + b0<<16, so 0x01 0x02 0x03 gives 0x010302.
    */
   public final int readUnsigned24LE() {
      int value = -661977895 * (this.position += 686797371);
      return (this.data[value - 2] & 255) + ((this.data[value - 1] & 255) << 8)
         + ((this.data[value - 3] & 255) << 16);
   }

   /**
    * Same byte order as readUnsigned24LE, then sign-extended from 24 bits: results above 8388607
    * drop by 16777216, so 0xFF 0xFF 0xFF gives -1.
    */
   public final int readSigned24LE() {
      int value = -661977895 * (this.position += 686797371);
      int result = (this.data[value - 2] & 255) + ((this.data[value - 1] & 255) << 8)
         + ((this.data[value - 3] & 255) << 16);
      if (result > 8388607) {
         result -= 16777216;
      }
      return result;
   }

   /**
    * Bytes b0..b3 combine as b1 + b0<<8 + b3<<16 + b2<<24, the order writeIntMixed writes, so 01
    * 02 03 04 gives 0x03040102.
    */
   public final int readIntMixed() {
      int value = -661977895 * (this.position += 915729828);
      return (this.data[value - 3] & 255) + ((this.data[value - 4] & 255) << 8)
         + ((this.data[value - 2] & 255) << 24) + ((this.data[value - 1] & 255) << 16);
   }

   /**
    * Expects the leading zero byte that writeStringTerminated emits and throws
    * IllegalStateException otherwise, then reads the terminated text.
    */
   public final String readStringNonNull() {
      if (this.data[(this.position += 228932457) * -661977895 - 1] != 0) {
         throw new IllegalStateException("");
      } else {
         return this.readString();
      }
   }

   /**
    * Encrypts data[start..end) in place in 8-byte blocks with 32 XTEA rounds under the four-int
    * key; a tail shorter than 8 bytes is left as it is. Each block is read as two big-endian ints
    * and written back over itself. The cursor is saved and restored, so this can run in the middle
    * of a write.
    */
   public final void xteaEncrypt(int start, int end, int[] keys) {
      int savedPos = this.position;

      // start is a plain byte offset; multiplying by 228932457 turns it into the encoded cursor
      // form.
      this.position = start * 228932457;
      int quadWords = (end - start) / 8;

      for (int i = 0; i < quadWords; i++) {
         int v0 = this.readInt();
         int v1 = this.readInt();
         int sum = 0;
         int delta = -1640531527;
         int rounds = 32;

         while (rounds-- > 0) {
            // sum starts at 0 and gains delta each round. The first half picks its key by sum&3,
            // the second by bits 11-12 of the updated sum.
            v0 += (v1 << 4 ^ v1 >>> 5) + v1 ^ keys[sum & 3] + sum;
            sum += delta;
            v1 += (v0 << 4 ^ v0 >>> 5) + v0 ^ keys[sum >>> 11 & 3] + sum;
         }

         // Step back over the 8 bytes just read and overwrite them in place.
         this.position -= 1831459656;
         this.writeIntBE(v0);
         this.writeIntBE(v1);
      }

      this.position = savedPos;
   }

   /**
    * Takes every byte from 0 up to the cursor as a big-endian BigInteger (signed, as BigInteger
    * reads arrays), raises it to exponent mod modulus, and rewrites the buffer from 0 as a 2-byte
    * big-endian length followed by the result bytes. The cursor ends after the result.
    */
   public final void encryptModPow(BigInteger exponent, BigInteger modulus) {
      int length = -661977895 * (this.position);
      this.position = 0;
      byte[] data = new byte[length];
      this.readBytes(length, data);
      data = (new BigInteger(data)).modPow(exponent, modulus).toByteArray();
      this.position = 0;
      this.writeShort(data.length);
      this.writeBytes(data.length, data);
   }

   /**
    * Peeks the first byte as signed. A clear high bit means a 2-byte value (0..32767); a set one
    * means a 4-byte big-endian int with bit 31 masked off.
    */
   public final int readSmartUnsignedInt() {
      return this.data[-661977895 * this.position] >= 0 ? this.readUnsignedShort()
         : this.readInt() & Integer.MAX_VALUE;
   }

   /**
    * An id that may be absent: two bytes, where 65535 stands for -1.
    */
   public final int readOptionalId() {
      int value = this.readUnsignedShort();
      return value == 65535 ? -1 : value;
   }

   /**
    * Same two forms as readSmartUnsignedInt, except that the 2-byte value 32767 stands for -1.
    */
   public final int readSmartSignedInt() {
      if (this.data[-661977895 * this.position] < 0) {
         return this.readInt() & Integer.MAX_VALUE;
      }
      int value = this.readUnsignedShort();
      return value == 32767 ? -1 : value;
   }

   /**
    * A first byte below 128 is the whole value (0..127); otherwise it is two big-endian bytes
    * minus 32768 (0..32767). writeCompactUnsigned writes this form, e.g. 300 as 0x81 0x2C.
    */
   public final int readSmartShort() {
      return (this.data[-661977895 * this.position] & 255L) < 128L
         ? this.readUnsignedByte()
         : this.readUnsignedShort() - 32768;
   }

   /**
    * Advances one byte and returns the byte just passed as 0..255; most single-byte reads follow
    * this pattern.
    */
   public final int readUnsignedByte() {
      return this.data[(this.position += 228932457) * -661977895 - 1] & 255;
   }

   /**
    * Low byte biased by 128 first, then the high byte (the writeShortMixed layout), sign-extended
    * above 32767.
    */
   public final int readShortSignedMixed() {
      int value = -661977895 * (this.position += 457864914);
      int result = ((this.data[value - 1] & 255) << 8) + (this.data[value - 2] - 128 & 255);
      if (result > 32767) {
         result -= 65536;
      }
      return result;
   }

   /**
    * Two big-endian ints, the first as the high half since Java evaluates left to right. Masking
    * keeps the low half from sign-extending into the high half.
    */
   public final long readLong() {
      return ((long) this.readInt() & 4294967295L) << 32
         | (long) this.readInt() & 4294967295L;
   }

   public final byte readByteBias() {
      return (byte) (this.data[(this.position += 228932457) * -661977895 - 1] - 128);
   }

   /**
    * Like writeByteBackward, but two big-endian bytes placed just before the last value bytes;
    * value must be 0..65535 and the cursor stays put.
    */
   public final void writeShortBackward(int value) {
      if (value >= 0 && value <= 65535) {
         this.data[this.position * -661977895 - value - 2] = (byte) (value >> 8);
         this.data[this.position * -661977895 - value - 1] = (byte) value;
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Little-endian base-128: each byte gives 7 bits, lowest group first, and a set high bit means
    * more bytes follow. Example: 0xAC 0x02 gives 44 + (2<<7) = 300.
    */
   public final int readVarint32() {
      int value = 0;
      int shift = 0;

      int chunk;
      do {
         chunk = this.readUnsignedByte();
         value |= (chunk & 127) << shift;
         shift += 7;
      } while (chunk > 127);

      return value;
   }

   /**
    * Zigzag decode of readVarint32: even n gives n/2 and odd n gives -(n+1)/2, so 3 reads as -2.
    * writeVarintZigZag writes this form.
    */
   public final int readVarintZigZag() {
      int value = this.readVarint32();
      return -(value & 1) ^ value >>> 1;
   }

   /**
    * Appends the bytes of buffer from 0 up to its cursor; the source cursor does not change.
    */
   public final void writeBuffer(PacketBuffer buffer) {
      byte[] data = buffer.data;
      this.writeBytes(-661977895 * buffer.position, data);
   }

   /**
    * A zero at the cursor is consumed and read as null, so an empty string written by
    * writeStringNullTerminated also reads back as null.
    */
   public final String readNullableString() {
      if (this.data[-661977895 * this.position] == 0) {
         this.position += 228932457;
         return null;
      } else {
         return this.readString();
      }
   }

   /**
    * High byte first, then the low byte biased by 128: the layout writeShortBias writes.
    */
   public final int readShortMixed() {
      int value = -661977895 * (this.position += 457864914);
      return ((this.data[value - 2] & 255) << 8) + (this.data[value - 1] - 128 & 255);
   }

   /**
    * As readShortMixed, but sign-extended: 0xFF 0x7F gives -1.
    */
   public final int readShortMixedSigned() {
      int value = -661977895 * (this.position += 457864914);
      int result = ((this.data[value - 2] & 255) << 8) + (this.data[value - 1] - 128 & 255);
      if (result > 32767) {
         result -= 65536;
      }
      return result;
   }

   /**
    * Stores 128 - value; readComplementByte and readNegatedByte read it back.
    */
   public final void writeComplementByte(int value) {
      this.data[(this.position += 228932457) * -661977895 - 1] = (byte) (128 - value);
   }

   /**
    * readSmartShort shifted down by one: one byte gives -1..126 and two bytes give -1..32766, so
    * 0x00 encodes -1.
    */
   public final int readSmartShortOffset() {
      return (this.data[-661977895 * this.position] & 255L) < 128L
         ? this.readUnsignedByte() - 1
         : this.readUnsignedShort() - 32769;
   }

   /**
    * Adds 32767 for each readSmartShort that returns exactly 32767, then adds the first smaller
    * value. So 32767 then 5 gives 32772, and 32767 itself needs a trailing 0.
    */
   public final int readLargeSmart() {
      int total = 0;

      int chunk;
      for (chunk = this.readSmartShort(); chunk == 32767; chunk = this.readSmartShort()) {
         total += 32767;
      }

      total += chunk;
      return total;
   }

   /**
    * Big-endian base-128: high groups come first with the top bit set, and the last byte has it
    * clear. Example: 0x82 0x2C gives (2<<7) | 44 = 300. writeVarint writes this form.
    */
   public final int readVarint() {
      byte value = this.readByte();

      int total;
      for (total = 0; value < 0; value = this.readByte()) {
         total = (value & 127 | total) << 7;
      }

      return value | total;
   }

   /**
    * Emits only as many 7-bit groups as the value needs, most significant first, each but the last
    * flagged with 128. The byte cast drops bits above each group. 300 writes 0x82 0x2C, and any
    * negative value takes five bytes.
    */
   public final void writeVarint(int value) {
      if ((value & ~127) != 0) {
         if ((value & ~16383) != 0) {
            if ((value & ~2097151) != 0) {
               if ((value & -268435456) != 0) {
                  this.writeByte(value >>> 28 | 128);
               }
               this.writeByte(value >>> 21 | 128);
            }
            this.writeByte(value >>> 14 | 128);
         }
         this.writeByte(value >>> 7 | 128);
      }
      this.writeByte(value & 127);
   }

   /**
    * Writes a leading zero byte, the chars via Camera.encodeString at one byte each, then a zero
    * terminator, the length+2 bytes lengthPrefixedSize counts. readStringNonNull reads it.
    */
   public final void writeStringTerminated(String string) {
      if (string.indexOf(0) >= 0) {
         throw new IllegalArgumentException("");
      } else {
         this.data[(this.position += 228932457) * -661977895 - 1] = 0;
         int length = string.length();
         Camera.encodeString(string, length, this.data, this.position * -661977895);
         this.data[(this.position = length * 228932457 + this.position + 228932457) * -661977895 - 1] = 0;
      }
   }

   /**
    * Stores -value; readUnsignedNegatedByte and readNegatedSignedByte undo it.
    */
   public final void writeNegatedByte(int value) {
      this.data[(this.position += 228932457) * -661977895 - 1] = (byte) (0 - value);
   }

   public final int readUnsignedNegatedByte() {
      return 0 - this.data[(this.position += 228932457) * -661977895 - 1] & 255;
   }

   public final byte readNegatedSignedByte() {
      return (byte) (0 - this.data[(this.position += 228932457) * -661977895 - 1]);
   }

   /**
    * Bytes b0..b3 combine as b2 + b3<<8 + b0<<16 + b1<<24, the order writeIntPermuted writes, so
    * 01 02 03 04 gives 0x02010403.
    */
   public final int readIntBE() {
      int value = -661977895 * (this.position += 915729828);
      return (this.data[value - 2] & 255) + ((this.data[value - 1] & 255) << 8)
         + ((this.data[value - 4] & 255) << 16) + ((this.data[value - 3] & 255) << 24);
   }

   /**
    * Big-endian: 01 02 03 04 gives 0x01020304. readLong, readFloat, xteaEncrypt and verifyCrc
    * build on it.
    */
   public final int readInt() {
      int value = -661977895 * (this.position += 915729828);
      return (this.data[value - 1] & 255) + ((this.data[value - 2] & 255) << 8)
         + ((this.data[value - 3] & 255) << 16) + ((this.data[value - 4] & 255) << 24);
   }

   public final int readIntLE() {
      int value = -661977895 * (this.position += 915729828);
      return (this.data[value - 4] & 255) + ((this.data[value - 3] & 255) << 8)
         + ((this.data[value - 2] & 255) << 16) + ((this.data[value - 1] & 255) << 24);
   }

   /**
    * Takes the IEEE 754 bits from a big-endian int.
    */
   public final float readFloat() {
      return Float.intBitsToFloat(this.readInt());
   }

   /**
    * Bytes go out as bits 8-15, 0-7, 24-31, then 16-23; readIntMixed reverses this.
    */
   public final void writeIntMixed(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) (value >> 8);
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) value;
      this.data[(this.position = start + 686797371) * -661977895 - 1] = (byte) (value >> 24);
      this.data[(this.position = start + 915729828) * -661977895 - 1] = (byte) (value >> 16);
   }

   /**
    * Zigzag maps 0, -1, 1, -2 to 0, 1, 2, 3. Groups are then written lowest first, with 128
    * flagging that more follow, as readVarint32 expects. The loop also tests value < 0 because a
    * large zigzag result is negative as an int; >>> shrinks it until it fits in 0..127.
    */
   public final void writeVarintZigZag(int value) {
      for (value = value << 1 ^ value >> 31; value < 0 || value > 127; value >>>= 7) {
         this.writeByte(value & 127 | 128);
      }

      this.writeByte(value);
   }

   /**
    * Little-endian signed 16 bits, the writeShortLE layout.
    */
   public final int readShortSignedLE2() {
      int value = -661977895 * (this.position += 457864914);
      int result = ((this.data[value - 1] & 255) << 8) + (this.data[value - 2] & 255);
      if (result > 32767) {
         result -= 65536;
      }
      return result;
   }

   public final int readUnsignedShortLE() {
      int value = -661977895 * (this.position += 457864914);
      return ((this.data[value - 1] & 255) << 8) + (this.data[value - 2] & 255);
   }

   /**
    * Unsigned 128 - b, the inverse of writeComplementByte.
    */
   public final int readNegatedByte() {
      return 128 - this.data[(this.position += 228932457) * -661977895 - 1] & 255;
   }

   /**
    * Low byte biased by 128, then the high byte: the unsigned read of what writeShortMixed writes.
    */
   public final int readShortLE() {
      int value = -661977895 * (this.position += 457864914);
      return ((this.data[value - 1] & 255) << 8) + (this.data[value - 2] - 128 & 255);
   }

   /**
    * Big-endian 24 bits, matching writeInt24.
    */
   public final int readUnsigned24() {
      int value = -661977895 * (this.position += 686797371);
      return (this.data[value - 1] & 255) + ((this.data[value - 3] & 255) << 16)
         + ((this.data[value - 2] & 255) << 8);
   }

   /**
    * Big-endian and sign-extended, so 0xFF 0xFE gives -2.
    */
   public final int readShortSigned() {
      int value = -661977895 * (this.position += 457864914);
      int result = ((this.data[value - 2] & 255) << 8) + (this.data[value - 1] & 255);
      if (result > 32767) {
         result -= 65536;
      }
      return result;
   }

   public final byte readByte() {
      return this.data[(this.position += 228932457) * -661977895 - 1];
   }

   /**
    * Keeps the low 8 bits of value; the varint writers rely on this truncation.
    */
   public final void writeByte(int value) {
      this.data[(this.position += 228932457) * -661977895 - 1] = (byte) value;
   }

   /**
    * Bytes go out as bits 16-23, 24-31, 0-7, then 8-15; readIntBE reverses this.
    */
   public final void writeIntPermuted(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) (value >> 16);
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) (value >> 24);
      this.data[(this.position = start + 686797371) * -661977895 - 1] = (byte) value;
      this.data[(this.position = start + 915729828) * -661977895 - 1] = (byte) (value >> 8);
   }

   public final int readUnsignedByteBias() {
      return this.data[(this.position += 228932457) * -661977895 - 1] - 128 & 255;
   }

   public final void writeIntLE(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) value;
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) (value >> 8);
      this.data[(this.position = start + 686797371) * -661977895 - 1] = (byte) (value >> 16);
      this.data[(this.position = start + 915729828) * -661977895 - 1] = (byte) (value >> 24);
   }

   /**
    * Big-endian 8 bytes, read back by readLong.
    */
   public final void writeLong(long value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) ((int) (value >> 56));
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) ((int) (value >> 48));
      this.data[(this.position = start + 686797371) * -661977895 - 1] = (byte) ((int) (value >> 40));
      this.data[(this.position = start + 915729828) * -661977895 - 1] = (byte) ((int) (value >> 32));
      this.data[(this.position = start + 1144662285) * -661977895 - 1] = (byte) ((int) (value >> 24));
      this.data[(this.position = start + 1373594742) * -661977895 - 1] = (byte) ((int) (value >> 16));
      this.data[(this.position = start + 1602527199) * -661977895 - 1] = (byte) ((int) (value >> 8));
      this.data[(this.position = start + 1831459656) * -661977895 - 1] = (byte) ((int) value);
   }

   // The last four bytes hold a CRC-32 of everything before them.
   public final boolean verifyCrc() {
      // The cursor must sit at the end of the data. Stepping back four bytes gives both the CRC
      // input length and the start of the stored checksum.
      this.position -= 915729828;
      int crc = computeCrc32(this.data, 0, -661977895 * this.position);
      // readInt moves the cursor back to the end while reading the stored big-endian CRC.
      int value = this.readInt();
      return crc == value;
   }

   /**
    * Little-endian; readUnsignedShortLE and readShortSignedLE2 read it.
    */
   public final void writeShortLE(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) value;
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) (value >> 8);
   }

   /**
    * High byte, then the low byte biased by 128; readShortMixed reads it.
    */
   public final void writeShortBias(int value) {
      int start = this.position;
      this.data[(this.position = start + 228932457) * -661977895 - 1] = (byte) (value >> 8);
      this.data[(this.position = start + 457864914) * -661977895 - 1] = (byte) (value + 128);
   }

   /**
    * One byte for 0..127; otherwise two bytes with the top bit set by adding 32768, the form
    * readSmartShort reads. Negative values and values of 32768 or more throw
    * IllegalArgumentException.
    */
   public final void writeCompactUnsigned(int value) {
      if (value >= 0 && value < 128) {
         this.writeByte(value);
      } else if (value >= 0 && value < 32768) {
         this.writeShort(value + 32768);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Reads writeString's layout: a zero marker (otherwise IllegalStateException), a readVarint
    * byte count, then UTF-8 bytes decoded into chars. Malformed, truncated or overlong sequences,
    * NUL bytes and four-byte sequences each become one U+FFFD. A count that runs past the array
    * throws before decoding.
    */
   public final String readUtf8String() {
      if (this.data[(this.position += 228932457) * -661977895 - 1] != 0) {
         throw new IllegalStateException("");
      } else {
         int byteCount = this.readVarint();
         int offset = -661977895 * this.position;
         int limit = offset + byteCount;
         byte[] bytes = this.data;
         if (limit > bytes.length) {
            throw new IllegalStateException("");
         } else {
            // Each byte yields at most one char, so byteCount chars is always enough.
            char[] chars = new char[byteCount];
            int charCount = 0;

            while (offset < limit) {
               byte firstByte = bytes[offset++];
               int codepoint;
               if ((firstByte & 128) == 0) {
                  codepoint = firstByte & 255;
                  if (codepoint == 0) {
                     codepoint = '\ufffd';
                  }
               } else if ((firstByte & 224) == 192) {
                  if (offset < limit && (bytes[offset] & 192) == 128) {
                     codepoint = (firstByte & 31) << 6 | bytes[offset++] & 63;
                     // Two-byte forms of values below 128 are overlong and get replaced.
                     if (codepoint < 128) {
                        codepoint = '\ufffd';
                     }
                  } else {
                     codepoint = '\ufffd';
                  }
               } else if ((firstByte & 240) == 224) {
                  if (offset + 1 < limit
                     && (bytes[offset] & 192) == 128
                     && (bytes[offset + 1] & 192) == 128) {
                     codepoint = (firstByte & 15) << 12 | (bytes[offset++] & 63) << 6
                        | bytes[offset++] & 63;
                     // Three-byte forms of values below 2048 are overlong and get replaced.
                     if (codepoint < 2048) {
                        codepoint = '\ufffd';
                     }
                  } else {
                     codepoint = '\ufffd';
                  }
               } else if ((firstByte & 248) == 240) {
                  // Four-byte sequences are skipped and replaced.
                  if (offset + 2 < limit
                     && (bytes[offset] & 192) == 128
                     && (bytes[offset + 1] & 192) == 128
                     && (bytes[offset + 2] & 192) == 128) {
                     offset += 3;
                  }

                  codepoint = '\ufffd';
               } else {
                  codepoint = '\ufffd';
               }

               chars[charCount++] = (char) codepoint;
            }

            String decodedString = new String(chars, 0, charCount);
            // The cursor advances by the declared byte count, however many chars were produced.
            this.position += byteCount * 228932457;
            return decodedString;
         }
      }
   }

   /**
    * Table-driven reflected CRC-32: it starts from all ones, folds each byte through crc32Table
    * and inverts at the end. The third argument acts as an exclusive end index, since the loop
    * runs from offset up to it.
    */
   public static int computeCrc32(byte[] data, int offset, int length) {
      int crc = -1;

      for (int i = offset; i < length; i++) {
         crc = crc >>> 8 ^ crc32Table[(crc ^ data[i]) & 255];
      }

      crc = ~crc;
      return crc;
   }

   /**
    * Matches writeStringTerminated at one byte per char: a leading zero, the chars and the
    * terminator.
    */
   public static int lengthPrefixedSize(String string) {
      return string.length() + 2;
   }

   /**
    * Matches writeStringNullTerminated at one byte per char, plus the terminator.
    */
   public static int nullTerminatedSize(String string) {
      return string.length() + 1;
   }

   /**
    * Wraps the given array itself, so writes show up in the caller's array. The cursor starts at
    * 0.
    */
   public PacketBuffer(byte[] data) {
      this.data = data;
      this.position = 0;
   }

   /**
    * The backing array comes from BufferPool.obtain for the requested capacity.
    */
   public PacketBuffer(int capacity) {
      this.data = BufferPool.obtain(capacity, false);
      this.position = 0;
   }

   /**
    * Leaves data null, so it must be assigned before any read or write.
    */
   public PacketBuffer() {
   }
}
