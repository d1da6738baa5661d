/*
 * Decodes a hand-written MapRegion header and checks that each field lands where the wire order
 * puts it. It then reads a ZoneInfo and converts tiles both ways between a map chunk and a world
 * chunk.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** World-map regions: the header wire order and a zone's mapping between map and world tiles. */
public class MapRegionTest {

    @Test
    public void decodeReadsTheHeaderInWireOrder() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("Main\0Surface\0");
        // Packed position: plane from bit 28 up, x in bits 14..27, y in the low 14 bits; the
        // values 1, 3200 and 3456 are read back below.
        out.writeInt(1 << 28 | 3200 << 14 | 3456);
        out.writeInt(40);
        out.writeInt(50);
        out.writeByte(9);
        out.writeByte(1);
        out.writeByte(2);
        out.writeByte(0);
        MapRegion region = new MapRegion();
        region.decode(7, new PacketBuffer(bytes.toByteArray()));
        assertEquals("Main", region.name);
        assertEquals("Surface", region.description);
        assertEquals(1, region.tiles.plane);
        assertEquals(3200, region.tiles.x);
        assertEquals(3456, region.tiles.y);
        assertEquals(50, region.mapY);
        assertTrue(region.members);
        assertEquals(2, region.plane);
        assertTrue(region.shapes.isEmpty());
    }

    @Test
    public void zoneMapsBetweenItsMapChunkAndItsWorldChunk() {
        // Levels 0 and 1 of world chunk (50, 53) are drawn at map chunk (10, 12).
        PacketBuffer buffer = new PacketBuffer(new byte[] {0, 2, 0, 50, 0, 53, 0, 10, 0, 12});
        ZoneInfo zone = new ZoneInfo();
        zone.read(buffer);
        // Chunks are 64 tiles wide, so the offset within the chunk, (5, 7), is kept and only the
        // chunk moves, from (10, 12) to (50, 53).
        ArchiveEntry world = zone.localToWorld(10 * 64 + 5, 12 * 64 + 7);
        assertEquals(50 * 64 + 5, world.x);
        assertEquals(53 * 64 + 7, world.y);
        assertArrayEquals(new int[] {10 * 64 + 5, 12 * 64 + 7}, zone.toLocal(1, 50 * 64 + 5, 53 * 64 + 7));
        // Level 2 lies outside the zone's levels 0 and 1, and map chunk (11, 12) lies outside its
        // single chunk, so both give null.
        assertNull(zone.toLocal(2, 50 * 64 + 5, 53 * 64 + 7));
        assertNull(zone.localToWorld(11 * 64, 12 * 64));
    }
}
