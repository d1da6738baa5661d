/*
 * Decodes a LocType2 record with opcode 78 and checks that a BoxLayout built from it shares the
 * loc's animationState and scales the distance and third value by 128.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.map.region.BoxLayout;
import org.junit.Test;

public class LocTypeSoundTest {

    @Test
    public void soundRecordFeedsTheEmitter() {
        LocType2 loc = new LocType2();
        assertFalse(loc.hasOverrides());
        // Opcode 78: sound 300, distance 5, third value 2; opcode 0 ends the record.
        loc.decode(new PacketBuffer(new byte[] {78, 1, 44, 5, 2, 0}));
        assertTrue(loc.hasOverrides());
        BoxLayout box = new BoxLayout(0, 128, 256, 384, 512, loc);
        assertSame(loc.animationState, box.location);
        assertEquals(300, box.location.baseX);
        assertEquals(5 << 7, box.baseX);
        assertEquals(2 << 7, box.baseY);
    }
}
