/*
 * Assembles a world-map area from two hand-written files, a descriptor and a composite of chunk
 * definitions, placed in an in-memory Archive. It then loads the area through
 * MapRegion2.loadRegion. The checks cover the background colour and start tile from the
 * descriptor, the pixel size of the region grid at 64 pixels a region, and which grid cells
 * receive the decoded squares.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.map.region.SortUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import org.junit.Test;

public class MapRegion2Test {

    @Test
    public void areaFilesBecomeAGridOfChunkTilesCoveringItsBounds() throws IOException {
        ByteArrayOutputStream details = new ByteArrayOutputStream();
        // The area's descriptor: names, start tile, background colour 0x112233, main, no zones.
        DataOutputStream descriptor = new DataOutputStream(details);
        descriptor.writeBytes("main\0Main\0");
        // Packs the start tile as x << 14 | y, giving each coordinate 14 bits; 3200 fits under
        // 16384.
        descriptor.writeInt(3200 << 14 | 3200);
        descriptor.writeInt(-1);
        descriptor.writeInt(0x112233);
        descriptor.write(new byte[] {0, 1, 100, 0});
        ByteArrayOutputStream composite = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(composite);
        out.write(new byte[] {0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        out.writeShort(1);
        out.write(new byte[] {0, 1, 1, 0, 0, 0, 0});
        out.writeShort(50);
        out.writeShort(50);
        out.writeShort(1);
        out.write(new byte[] {1, 1, 1, 0, 0, 0, 0, 0, 0});
        out.writeShort(51);
        out.writeShort(52);
        out.write(new byte[] {0, 0});
        // No icons.
        out.writeShort(0);
        Archive archive = new Archive(false, true);
        archive.files = new Object[3][];
        archive.files[0] = new Object[] {details.toByteArray()};
        archive.files[1] = new Object[] {composite.toByteArray()};
        archive.files[2] = new Object[1];
        archive.groups = new Object[3];
        MapRegion area = new MapRegion();
        area.regionId = 0;
        // majorVersion is static, so the value set here stays set after this test.
        SortUtil.majorVersion = 238;

        MapRegion2 map = new MapRegion2(null, new HashMap(), archive, archive);
        map.loadRegion(archive, area, true);
        assertTrue(map.loaded);
        assertEquals(0x112233, map.regionParser.plane);
        assertEquals(3200, map.originX);
        assertEquals(3200, map.originY);
        // Regions 50..51 by 50..52.
        assertEquals(2 * 64, map.pixelWidth);
        assertEquals(3 * 64, map.pixelHeight);
        assertSame(map.regionParser.chunks.iterator().next(), map.tiles[0][0].parentMap);
        // The square lands in the tile of its own region; cells without one stay empty.
        assertEquals(1, map.tiles[1][2].pendingNodes.size());
        assertEquals(0, map.tiles[1][1].pendingNodes.size());
    }
}
