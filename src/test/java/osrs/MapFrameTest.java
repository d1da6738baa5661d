/*
 * Loads the update server's data into a temporary cache, builds the region for chunk 402, 402 on
 * the map loader, and takes it into the view with updateMap. One 640 by 360 frame is then drawn,
 * which must leave no pixel zero and show more than 100 pixels much redder than green. The update
 * server is closed as soon as the cache is loaded. GameSession.forget runs before and after, so no
 * other test's map or decoded types mix in.
 */
package osrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.render.ClientSettings;
import app.render.FrameBuffer;
import app.render.Game;
import app.render.UpdateServerTest;
import java.io.File;
import java.util.concurrent.TimeUnit;
import js5server.Js5Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stand-in's region, rebuilt as the region-rebuild packet asks, is built on the Map Loader
 * thread, put into the main view by a tick and drawn in the in-game frame.
 */
@RunWith(RobolectricTestRunner.class)
public final class MapFrameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rebuiltRegionIsDrawnFromTheCamera() throws Exception {
        // The server listens on a free port, serving the files under stubs/js5data; it is needed
        // only until the cache folder is filled.
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        UpdateServerTest.load(server.server.getLocalPort(), this.tmp.newFolder("cache"));
        server.close();
        Client.instance = new Client();
        Client.clientSettings = new ClientSettings();
        Client.loadMapArchives();
        // A map that an earlier test's login built for the same chunk is not this test's.
        GameSession.forget();
        try {
            Client.rebuildRegion(402, 402);
            // The build runs on the map loader's thread. The test waits up to 10 seconds for that
            // task before updateMap puts the result into the main view.
            Client.mapLoader.loadTask.get(10, TimeUnit.SECONDS);
            Client.updateMap();
            assertTrue(Game.map.grid.ready);
            assertEquals(3168, Game.map.offsetX);

            FrameBuffer canvas = new FrameBuffer(640, 360, true);
            Client.renderContext = canvas;
            Client.drawMap();
            // The camera looks down on the map's centre: ground fills the frame, and the walls east
            // of the start tile show in their red.
            int walls = 0;
            for (int i = 0; i < 640 * 360; i++) {
                int pixel = canvas.pixels[i];
                // Every pixel must be drawn, so a zero anywhere means part of the frame was left
                // empty.
                assertTrue("pixel " + i, pixel != 0);
                // A wall pixel is one whose red exceeds its green by more than 40.
                if ((pixel >> 16 & 255) > (pixel >> 8 & 255) + 40) {
                    ++walls;
                }
            }
            assertTrue("wall pixels " + walls, walls > 100);
        } finally {
            // Later tests in this JVM decode their own loc types and models under the same ids.
            GameSession.forget();
        }
    }
}
