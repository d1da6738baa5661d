/*
 * Checks PlayerSync's reading of the player list. readLocalPlayer reads the local slot's 30-bit
 * position and an 18-bit region for every other slot, and puts the other slots on the kept list.
 * readFrame then moves slots through passes using bit-packed steps and skip runs, and stores
 * update blocks on the holders. Bits writes these streams most significant bit first. The static
 * client fields (localPlayerIndex, settings, world views) must be set before any read. Any flags
 * left from an earlier session must not change how the next login's first frame is split into
 * passes.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

@RunWith(RobolectricTestRunner.class)
public class PlayerSyncTest {

    /** Writes values most significant bit first, as BitBuffer.readBits reads them. */
    static final class Bits {
        /**
         * 5000 bytes is more than the 30 + 2046 * 18 = 36858 bits, or 4608 bytes, of a full player
         * list.
         */
        final byte[] data = new byte[5000];
        int pos;

        Bits put(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                if ((value >> i & 1) != 0) {
                    // Bit pos sits in byte pos >> 3, at offset pos & 7 counted from the top bit,
                    // so pos 10 sets 0x20 in data[1].
                    data[pos >> 3] |= (byte) (0x80 >> (pos & 7));
                }
                pos++;
            }
            return this;
        }

        /** Moves on to the next whole byte, as a reader does after a bit-packed part. */
        Bits align() {
            // Rounds pos up to a multiple of 8: 30 becomes 32, and 32 stays 32.
            pos = pos + 7 & ~7;
            return this;
        }

        /** Appends whole bytes (after align). */
        Bits bytes(int... values) {
            for (int value : values) {
                put(value & 255, 8);
            }
            return this;
        }

        int size() {
            // A partly filled last byte counts, so 30 bits take 4 bytes.
            return pos + 7 >> 3;
        }

        BitBuffer buffer() {
            BitBuffer buffer = new BitBuffer(data.length);
            // The buffer reads this array itself, not a copy, starting at byte 0. markBitPosition
            // is called there before any readBits.
            buffer.data = data;
            buffer.position = 0;
            buffer.markBitPosition();
            return buffer;
        }
    }

    @Test
    public void readLocalPlayerUnpacksPositionAndKeepsTheOtherSlots() {
        Client.localPlayerIndex = 3;
        // Plane sits in the top 2 bits, x in the next 14 and y in the low 14, so this packs plane
        // 1, x 3200 and y 3201.
        Bits bits = new Bits().put(1 << 28 | 3200 << 14 | 3201, 30);
        // Slots 1 to 2047 other than the local one, 18 bits each; slot 1 is in plane 2, region (50, 51).
        bits.put(2 << 16 | 50 << 8 | 51, 18);
        // Index 3 is the local slot and has no region, so 2046 regions follow the 30-bit header.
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
        // The other 2046 slots, 2047 minus the local one, go to the kept list in index order with
        // slot 1 first.
        assertEquals(2046, sync.keptCount);
        assertEquals(1, sync.keptIds[0]);
        assertEquals(Coord.pack(2, 50, 51), sync.holders[1].packedRegion);
        // The stream is left byte-aligned after the last region.
        assertEquals((30 + 2046 * 18 + 7) / 8, buffer.position * -661977895);
    }

    /**
     * An appearance block as Npc.decode reads it: kit 0 in slot 4, stand animation 0 and walk
     * animation 1, the name, combat level 3 and no options.
     */
    static byte[] look(String name) {
        // 100 bytes is more than this block needs; only the written part is returned.
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(100);
        // Three zero bytes come before the twelve equipment slots.
        out.put(new byte[3]);
        for (int slot = 0; slot < 12; slot++) {
            // Slot 4 takes two bytes holding 256, which decode gives back in equipment[4]; every
            // other slot is a single 0 byte.
            if (slot == 4) {
                out.putShort((short) 256);
            } else {
                out.put((byte) 0);
            }
        }
        // 17 zero bytes sit between the slots and the seven animation shorts.
        out.put(new byte[12 + 5]);
        // The stand animation comes first and the walk animation fifth. 65535 is read back as -1,
        // as the runAnimation check shows.
        for (int animation : new int[] {0, 65535, 65535, 65535, 1, 65535, 65535}) {
            out.putShort((short) animation);
        }
        out.put(name.getBytes()).put((byte) 0);
        // After the 0-ended name: combat level 3, then the rest of the block as zeros.
        out.put((byte) 3).putShort((short) 0).put((byte) 0).putShort((short) 0).put(new byte[4]);
        return java.util.Arrays.copyOf(out.array(), out.position());
    }

    @Test
    public void readFrameStepsTheLocalPlayerAndKeepsTheLookOfItsUpdateBlock() {
        Client.localPlayerIndex = 1;
        Client.clientSettings = new ClientSettings();
        // No map view: the slots' actors are left out, their data stays on the holders.
        Client.worldViews = new EntityList();
        // The local slot 1 is placed at plane 0, x 3222, y 3222, followed by 2046 zero regions for
        // slots 2 to 2047.
        Bits list = new Bits().put(3222 << 14 | 3222, 30);
        for (int index = 2; index < 2048; index++) {
            list.put(0, 18);
        }
        PlayerSync sync = new PlayerSync();
        sync.readLocalPlayer(list.buffer());

        // Pass 0: the local slot walks east (code 4) with an update block; passes 1 and 2 hold no
        // slots; pass 3 skips the 2046 kept slots in one run.
        Bits frame = new Bits().put(1, 1).put(1, 1).put(1, 2).put(4, 3).align().put(0, 1).put(3, 2).put(2045, 11).align();
        // Mask 4 | 2048 (bit 2 of the first byte adds the second), the walking kind negated, the look.
        byte[] look = look("hello");
        // 6 is 4 | 2 and 8 is 2048 >> 8. The block length and each look byte are written plus 128,
        // which reading takes off again, as the decoded name below shows.
        frame.bytes(6, 8, -1, look.length + 128);
        for (byte b : look) {
            frame.bytes(b + 128);
        }
        // size() rounds the last partly filled byte up, giving the packet length in bytes.
        sync.readFrame(frame.size(), frame.buffer());

        ComponentHolder holder = sync.holders[1];
        assertEquals(3223, holder.position.x);
        assertEquals(3222, holder.position.y);
        assertSame(OverlayKind.WALK, holder.mode);
        // A fresh Npc decodes the block saved on the holder, which shows the look was kept byte
        // for byte.
        Npc player = new Npc(1);
        player.actions = new String[3];
        player.decode(holder.buffer);
        assertEquals("hello", player.nameKey.text);
        assertEquals(0, player.standAnimation);
        assertEquals(1, player.walkAnimation);
        assertEquals(-1, player.runAnimation);
        assertEquals(3, player.combatLevel);
        assertEquals(256, player.appearance.equipment[4]);

        // The skipped slots are read in pass 2 now; the local slot runs two tiles north-east
        // (code 15) with no block.
        frame = new Bits().put(1, 1).put(0, 1).put(2, 2).put(15, 4).align().put(0, 1).put(3, 2).put(2045, 11).align();
        // The 2-bit type 2 asks for a 4-bit run code. Code 15 moves the slot from 3223, 3222 to
        // 3225, 3224.
        sync.readFrame(frame.size(), frame.buffer());
        assertEquals(3225, holder.position.x);
        assertEquals(3224, holder.position.y);
        assertEquals(1, sync.activeCount);
    }

    /** A new login reads its first frame in the right passes though the last session left flags set. */
    @Test
    public void readLocalPlayerClearsTheFlagsTheLastSessionLeftOnTheOtherSlots() {
        Client.clientSettings = new ClientSettings();
        Client.worldViews = new EntityList();
        PlayerSync sync = new PlayerSync();
        Client.localPlayerIndex = 1;
        Bits list = new Bits().put(3222 << 14 | 3222, 30);
        for (int index = 2; index < 2048; index++) {
            list.put(0, 18);
        }
        sync.readLocalPlayer(list.buffer());
        // The local slot walks east with no block and the 2046 kept slots are skipped, so all of
        // them but slot 1 carry flag bit 0 into the next frame.
        Bits frame = new Bits().put(1, 1).put(0, 1).put(1, 2).put(4, 3).align().put(0, 1).put(3, 2).put(2045, 11).align();
        sync.readFrame(frame.size(), frame.buffer());

        // Hopping worlds gives slot 2; slot 1, whose flag is clear, is kept now with the others.
        Client.localPlayerIndex = 2;
        // Slot 2 is placed at x 3000, y 3100, and slots 1 and 3 to 2047 follow as 2046 regions.
        list = new Bits().put(3000 << 14 | 3100, 30);
        for (int index = 1; index < 2048; index++) {
            if (index != 2) {
                list.put(0, 18);
            }
        }
        // If flag bit 0 from the last frame survived this call, the kept slots would be read in
        // another pass and the frame below would not parse as written.
        sync.readLocalPlayer(list.buffer());
        // A first frame: the local slot walks north with no block, pass 3 skips all 2046 kept slots.
        frame = new Bits().put(1, 1).put(0, 1).put(1, 2).put(6, 3).align().put(0, 1).put(3, 2).put(2045, 11).align();
        // Code 6 moves north, so y goes from 3100 to 3101.
        sync.readFrame(frame.size(), frame.buffer());

        assertEquals(3000, sync.holders[2].position.x);
        assertEquals(3101, sync.holders[2].position.y);
        assertEquals(1, sync.activeCount);
        assertEquals(2046, sync.keptCount);
    }

    @Test
    public void readSkipCountWidthFollowsTheTwoBitType() {
        // Type 0 has no count, type 1 a 5-bit count, type 2 an 8-bit count and type 3 an 11-bit
        // count. 31 is the largest 5-bit value.
        BitBuffer buffer = new Bits().put(0, 2).put(1, 2).put(31, 5).put(2, 2).put(200, 8).put(3, 2).put(2000, 11).buffer();

        assertEquals(0, PlayerSync.readSkipCount(buffer));
        assertEquals(31, PlayerSync.readSkipCount(buffer));
        assertEquals(200, PlayerSync.readSkipCount(buffer));
        assertEquals(2000, PlayerSync.readSkipCount(buffer));
    }
}
