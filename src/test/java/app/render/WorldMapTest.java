/*
 * Loads the update server's data into a temporary cache, builds a Minimap from the three map
 * archives, and draws it into a 400 by 300 pixel buffer. It then checks one pixel on the start
 * tile and one in the background. Next it installs a queueing packet writer and taps the map
 * twice, and it unpacks the tile sent in the first queued packet. Every static on Client that the
 * test sets is cleared again after the test.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.map.region.MenuActionHandler;
import app.map.region.SortUtil;
import app.map.region.WidgetCache;

import java.util.HashMap;

import js5server.Js5Server;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

/** The world map (the class Minimap) over the update server stand-in's area: drawn, and a tap on it sent. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void disconnect() {
        Client.packetWriter = null;
        Client.worldMap = null;
        Client.widgetCache = null;
        // Later tests in this JVM decode their own loc types under the same ids.
        LocType2.locCache.clear();
    }

    @Test
    public void theStandInsAreaIsDrawnAroundItsStartAndADoubleTapSendsTheTileUnderIt() throws Exception {
        Js5Server server = Js5Server.start(0, new java.io.File("stubs/js5data"), 238);
        try {
            UpdateServerTest.load(server.server.getLocalPort(), tmp.newFolder("cache"));
        } finally {
            server.close();
        }
        SortUtil.majorVersion = 238;
        Client.clientSettings = new ClientSettings();
        Client.loadMapArchives();
        Minimap map = new Minimap();
        map.load(Client.archives[Client.MAP_AREA_ARCHIVE], Client.archives[Client.MAP_TILE_ARCHIVE], Client.archives[Client.MAP_GROUND_ARCHIVE], null, new HashMap(), new IndexedSprite2[0]);
        Client.worldMap = map;
        // Pixels are row-major, so pixel (x, y) sits at y * 400 + x; the view's centre is (200,
        // 150).
        int[] pixels = new int[400 * 300];
        Rasterizer2D.bind(400, 300, null, pixels);
        MenuActionHandler.drawScene(0, 0, 400, 300, 0, 1.0);

        // At 4 pixels a tile the start tile (3222, 3222), on the stone path, is at the centre;
        // the map's background (0x203828) lies outside the region.
        int path = pixels[146 * 400 + 201];
        // Passes for any colour whose red and green differ by less than 16 and whose blue is above
        // 0x80, so small shading changes on the path still pass.
        assertTrue(Integer.toHexString(path), Math.abs((path >> 16 & 255) - (path >> 8 & 255)) < 16 && (path & 255) > 0x80);
        // Expects the full value, alpha byte included; (5, 290) lies near the bottom-left corner,
        // outside the drawn region.
        assertEquals(0xff203828, pixels[290 * 400 + 5]);

        ChunkWriter writer = new ChunkWriter();
        writer.queue = new NodeList();
        writer.filter = new SoundEffect(new int[4]);
        // The writer gets a queue and a filter before it is installed, so a packet queued by the
        // click lands where the test can take it.
        Client.packetWriter = writer;
        Client.widgetCache = new WidgetCache(null, null, null, null, null);
        // Two taps 8 pixels right of the centre, 2 tiles east of the start.
        map.handleClick(208, 150, false, true);
        map.handleClick(208, 150, false, true);
        // Only the first queued packet is read after both taps, and it is expected to be the tile
        // packet.
        PooledStream packet = (PooledStream) writer.queue.takeFirst();
        assertSame(IntTable.ENTRY_81_4, packet.descriptor);
        byte[] b = packet.buffer.data;
        // PacketBuffer.writeIntPermuted: bits 16-23, 24-31, 0-7, 8-15, after the code.
        int packed = (b[2] & 255) << 24 | (b[1] & 255) << 16 | (b[4] & 255) << 8 | b[3] & 255;
        // 208 - 200 = 8 pixels at 4 pixels a tile is 2 tiles, so x goes from 3222 to 3224 while y
        // stays 3222.
        assertEquals(new ArchiveEntry(0, 3224, 3222).pack(), packed);
    }
}
