/*
 * Decodes typed values in three ways. MultiMapDecoder reads maps keyed by a type byte.
 * ArrayDecoder reads rows by type ids. ParamDefinition returns typed defaults, and ProtocolTable
 * is checked for a missing id.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Typed values read by a type id or a type byte. */
public class ValueDecoderTest {

    @Test
    public void multiMapKeysUseTheCodecOfTheirTypeByte() {
        // Each map starts with its key type byte (2 for strings, 0 for ints), then a key count,
        // then each key followed by its value list. The value 300 takes the two bytes -84 and 2,
        // where 5 and 7 take one byte each.
        byte[] data = {
            2,                        // two maps
            2, 1, 'a', 0, 2, 5, -84, 2, // string keys: "a" -> [5, 300]
            0, 1, 0, 0, 1, 0, 1, 7    // int keys: 256 -> [7]
        };
        MultiMapDecoder decoder = new MultiMapDecoder();
        decoder.decode(new PacketBuffer(data));
        assertEquals(VarType.STRING, decoder.tables[0]);
        assertEquals(Arrays.asList(5, 300), decoder.lookup(0, "a"));
        assertEquals(Arrays.asList(7), decoder.lookup(1, 256));
        // A negative index falls back to the first map.
        assertEquals(Arrays.asList(5, 300), decoder.lookup(-1, "a"));
        // Map 1 has no key 5, so the lookup gives null.
        assertNull(decoder.lookup(1, 5));
    }

    @Test
    public void rowsAreReadColumnByColumnWithTheTypesOfTheIds() {
        // A count of 2, then per row an int for id 0 and a zero-ended string for id 36, giving 1,
        // "x", 2, "y" in order.
        byte[] data = {2, 0, 0, 0, 1, 'x', 0, 0, 0, 0, 2, 'y', 0};
        Object[] rows = ArrayDecoder.decodeValues(new PacketBuffer(data), new int[] {0, 36});
        assertArrayEquals(new Object[] {1, "x", 2, "y"}, rows);
        // A zero count gives an empty array.
        assertEquals(0, ArrayDecoder.decodeValues(new PacketBuffer(new byte[] {0}), new int[] {0}).length);
    }

    @Test
    public void paramTypesAreLookedUpInTheTable() {
        ParamDefinition param = new ParamDefinition();
        param.type = 36;
        param.defaultString = "none";
        assertTrue(param.isString());
        assertEquals("none", param.getValue());
        param.type = 0;
        param.defaultInt = 4;
        assertFalse(param.isString());
        assertFalse(param.isLong());
        // An int type comes back as a boxed long, so 4L, not 4, is expected.
        assertEquals(4L, param.getValue());
        // Id 200 has no entry in the table.
        assertNull(ProtocolTable.TABLE[200]);
    }
}
