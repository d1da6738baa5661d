/*
 * Converts a value to a byte array: null stays null, a byte[] is returned directly or copied, and
 * a ByteArrays instance is read out through DirectBuffer.
 */
package app.render;

import java.nio.Buffer;

public abstract class ByteArrays {

  /**
   * Any other type throws IllegalArgumentException; the buffer path resets position to 0 and reads
   * capacity bytes into a new array.
   */
  public static byte[] toBytes(Object value, boolean copy) {
    if (value == null) {
      return null;
    } else if (value instanceof byte[]) {
      byte[] bytes = (byte[]) value;
      if (copy) {
        byte[] copied = new byte[bytes.length];
        System.arraycopy(bytes, 0, copied, 0, bytes.length);
        bytes = copied;
      }

      return bytes;
    } else if (!(value instanceof ByteArrays)) {
      throw new IllegalArgumentException();
    } else {
      DirectBuffer direct = (DirectBuffer) value;
      byte[] result = new byte[direct.buffer.capacity()];
      ((Buffer) direct.buffer).position(0);
      direct.buffer.get(result);
      return result;
    }
  }
}
