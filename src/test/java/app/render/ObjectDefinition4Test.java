/*
 * Checks that decoding a sequence definition's opcode stream and then calling postDecode joins
 * each frame's high and low halves into one id, adds up the frame lengths, and reads the signed
 * height offset and the mode index. The byte array is fed to decode through a PacketBuffer.
 * postDecode runs only after the whole stream, up to its 0 byte, has been read. Fields that no
 * opcode sets keep their defaults.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Decoding of a sequence definition's opcode stream. */
public class ObjectDefinition4Test {

    @Test
    public void framesPackLoaderAndFrameAndLengthsAreSummed() {
        // Opcode 1 gives a two-byte frame count, then all lengths, then all low halves, then all
        // high halves. The three lists come as blocks, not one frame at a time. The final 0 ends
        // the stream.
        byte[] data = {
            1, 0, 2,          // opcode 1: two frames
            0, 3, 0, 4,       // frame lengths 3 and 4
            0, 17, 0, 5,      // low halves: frames 17 and 5
            0, 3, 0, 1,       // high halves: loaders 3 and 1
            16, -2,           // opcode 16: signed height offset -2
            13, 0, 0, 0, 9,   // opcode 13: sequence mode with index 9
            0
        };
        ObjectDefinition4 definition = new ObjectDefinition4();
        definition.decode(new PacketBuffer(data));
        definition.postDecode();
        // Each id is the high half shifted up 16 bits plus the low half: 3 << 16 = 196608, plus 17
        // gives 196625.
        assertArrayEquals(new int[]{(3 << 16) + 17, (1 << 16) + 5}, definition.modelIds);
        assertArrayEquals(new int[]{3, 4}, definition.modelTypes);
        // The frame lengths 3 and 4 add up to 7.
        assertEquals(7, definition.modelTypeTotal);
        assertEquals(-2, definition.ambient);
        assertEquals(9, definition.varpIndex);
        // The mode reads as on after opcode 13 has set index 9.
        assertEquals(true, definition.isVarpEnabled());
        // Without opcodes 3 and 17 the unset ambientX and ambientY default to 0.
        assertEquals(0, definition.ambientX);
        assertEquals(0, definition.ambientY);
    }
}
