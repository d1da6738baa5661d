package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

@RunWith(RobolectricTestRunner.class)
public class PlayerSyncTest {

    /** Writes values most significant bit first, as BitBuffer.readBits reads them. */
    private static final class Bits {
        final byte[] data = new byte[5000];
        int pos;

        Bits put(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                if ((value >> i & 1) != 0) {
                    data[pos >> 3] |= (byte) (0x80 >> (pos & 7));
                }
                pos++;
            }
            return this;
        }

        BitBuffer buffer() {
            BitBuffer buffer = new BitBuffer(data.length);
            buffer.data = data;
            buffer.position = 0;
            buffer.markBitPosition();
            return buffer;
        }
    }

    @Test
    public void readLocalPlayerUnpacksPositionAndKeepsTheOtherSlots() {
        Client.localPlayerIndex = 3;
        Bits bits = new Bits().put(1 << 28 | 3200 << 14 | 3201, 30);
        // Slots 1 to 2047 other than the local one, 18 bits each; slot 1 is in plane 2, region (50, 51).
        bits.put(2 << 16 | 50 << 8 | 51, 18);
        for (int index = 2; index < 2048; index++) {
            if (index != 3) {
                bits.put(0, 18);
            }
        }
        BitBuffer buffer = bits.buffer();
        PlayerSync sync = new PlayerSync();

        sync.readLocalPlayer(buffer);

        Coord position = sync.holders[3].position;
        assertEquals(1, position.plane);
        assertEquals(3200, position.x);
        assertEquals(3201, position.y);
        assertEquals(-1, sync.holders[3].packedRegion);
        assertEquals(1, sync.activeCount);
        assertEquals(3, sync.activeIds[0]);
        assertEquals(2046, sync.keptCount);
        assertEquals(1, sync.keptIds[0]);
        assertEquals(Coord.pack(2, 50, 51), sync.holders[1].packedRegion);
        // The stream is left byte-aligned after the last region.
        assertEquals((30 + 2046 * 18 + 7) / 8, buffer.position * -661977895);
    }

    @Test
    public void readSkipCountWidthFollowsTheTwoBitType() {
        BitBuffer buffer = new Bits().put(0, 2).put(1, 2).put(31, 5).put(2, 2).put(200, 8).put(3, 2).put(2000, 11).buffer();

        assertEquals(0, PlayerSync.readSkipCount(buffer));
        assertEquals(31, PlayerSync.readSkipCount(buffer));
        assertEquals(200, PlayerSync.readSkipCount(buffer));
        assertEquals(2000, PlayerSync.readSkipCount(buffer));
    }
}
