// Replacement for a renamed crypto-library type: a reader of DER encodings (sequences and integers).
package asn1;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Parses one DER value that must fill the whole input.
 */
public final class Asn1 {

    /** Returns the value encoded in data: an Asn1Sequence or an Asn1Integer. */
    public static Object parse(byte[] data) throws IOException {
        int[] position = {0};
        Object value = read(data, position, data.length);
        if (position[0] != data.length) {
            throw new IOException("extra data after DER value");
        }
        return value;
    }

    private static Object read(byte[] data, int[] position, int end) throws IOException {
        if (end - position[0] < 2) {
            throw new IOException("truncated DER value");
        }
        int tag = data[position[0]++] & 0xff;
        int length = data[position[0]++] & 0xff;
        if (length > 0x7f) {
            int count = length & 0x7f;
            if (count == 0 || count > 3 || end - position[0] < count) {
                throw new IOException("bad DER length");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = length << 8 | data[position[0]++] & 0xff;
            }
        }
        if (length > end - position[0]) {
            throw new IOException("truncated DER value");
        }
        int valueEnd = position[0] + length;
        if (tag == 0x30) {
            ArrayList<Object> elements = new ArrayList<>();
            while (position[0] < valueEnd) {
                elements.add(read(data, position, valueEnd));
            }
            return new Asn1Sequence(elements);
        }
        if (tag == 0x02 && length > 0) {
            byte[] bytes = java.util.Arrays.copyOfRange(data, position[0], valueEnd);
            position[0] = valueEnd;
            return new Asn1Integer(new BigInteger(bytes));
        }
        // This stub reads only SEQUENCE (0x30) and non-empty INTEGER (0x02) values, and any other
        // tag throws here; a full DER reader also parses types such as bit strings and object
        // identifiers.
        throw new IOException("unexpected DER tag " + tag);
    }
}
