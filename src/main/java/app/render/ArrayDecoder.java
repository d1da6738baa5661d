/*
 * Reads a count-prefixed table of values from a PacketBuffer, decoding each cell with the
 * ProtocolTable codec picked by the matching entry of a type-id array.
 */
package app.render;

public abstract class ArrayDecoder {

    public static final int hashMaskShort = (int) (Math.pow(2.0D, 4.0D) - 1.0D);
    public static final int hashMaskByte = (int) (Math.pow(2.0D, 8.0D) - 1.0D);

    public static Object[] decodeValues(PacketBuffer buf, int[] values) {
        int count = buf.readSmartShort();
        Object[] array = new Object[count * values.length];
        int i = 0;
        while (i < count) {
            int j = 0;
            while (j < values.length) {
                // Row-major flattening: with 3 type ids, row 2 column 1 lands at 3*2+1 = 7.
                int index = values.length * i + j;
                int id = values[j];
                array[index] = ProtocolTable.TABLE[id].codec.read(buf);
                ++j;
            }
            ++i;
        }
        return array;
    }
}
