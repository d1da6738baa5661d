/*
 * Writes one region's terrain, its locs and the configs they need into a js5 folder, serves it
 * through Js5Server and loads it into Client.archives. It then runs RegionLoader.load on a 104 by
 * 104 view. The assertions check the products of a load together: heights, tile settings and scene
 * tiles inside the region, plus collision flags, which are cleared on loaded tiles and stay
 * blocked outside the region. LocType2 must point at the loaded archives, and
 * Client.clientSettings must be set, before load() runs.
 */
package app.map.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.collision.FlagGrid;
import app.render.ClientSettings;
import app.render.Game;
import app.render.LocType2;
import app.render.MapView;
import app.render.UpdateServerTest;
import app.world.MapDefinition;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import js5server.Js5Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import osrs.Client;

/**
 * A map region served by the update-server stand-in loads into a scene and collision maps.
 */
@RunWith(RobolectricTestRunner.class)
public final class RegionLoadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void regionFromTheStandInBuildsTilesHeightsAndCollision() throws Exception {
        File data = this.tmp.newFolder("js5data");
        // Region (50, 50): every plane-0 tile has underlay 1 and height byte 10; tile (5, 5) also
        // has flag 1 (a blocked floor). Higher planes take generated heights.
        ByteArrayOutputStream terrain = new ByteArrayOutputStream();
        // Bytes are written plane by plane, then by x, then by y, the order the loader reads them
        // back; the region covers tiles 0 to 63 of the view.
        for (int plane = 0; plane < 4; plane++) {
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    if (plane == 0) {
                        terrain.write(new byte[] {0, 82});
                        if (x == 5 && y == 5) {
                            terrain.write(new byte[] {0, 50});
                        }
                        terrain.write(new byte[] {0, 1, 10});
                    } else {
                        terrain.write(new byte[] {0, 0});
                    }
                }
            }
        }
        // Region id 12850 is 50 << 8 | 50, that is region (50, 50). Archive 5 holds its terrain as
        // file 0 and its locs as file 1.
        write(data, 5, 12850, 0, terrain.toByteArray());
        // Loc 0 (type 10, unturned) at (10, 20).
        write(data, 5, 12850, 1, new byte[] {1, (byte) 0x82, (byte) 0x95, 40, 0, 0});
        // Underlay 1 (file 0 of config group 1) and loc 0, two tiles wide (group 6).
        write(data, 2, 1, 0, new byte[] {1, 0x40, (byte) 0x80, 0x20, 0});
        write(data, 2, 6, 0, new byte[] {14, 2, 0});
        load(data);

        // Config archive 2 and archive 7 come from the archives just loaded, so this must follow
        // load(data).
        LocType2.setArchives(Client.archives[2], Client.archives[7]);
        Client.clientSettings = new ClientSettings();
        MapDefinition definition = new MapDefinition();
        definition.regionIds = new int[] {12850};
        MapView view = new MapView(1, 104, 104, 0, null);
        RegionLoader loader = new RegionLoader(null, view, definition);
        // Origin 3200 is 50 * 64, so region (50, 50) starts at view tile (0, 0) and tile (80, 80)
        // falls outside it.
        loader.originX = 3200;
        loader.originY = 3200;
        Game.otherLoader = loader;
        assertTrue(loader.load());

        // Height byte 10 gives 10 * -8 = -80 on plane 0, and plane 1 generates its height 240
        // lower.
        assertEquals(-80, loader.heightSnapshot[0][3][3]);
        assertEquals(-80 - 240, loader.heightSnapshot[1][3][3]);
        assertEquals(1, loader.tileSettings[0][5][5]);
        assertNotNull(loader.scene.tileInfos[loader.scene.tileIndex(0, 3, 3)]);
        // Tile (80, 80) lies outside the one loaded region, so it gets no tile info.
        assertNull(loader.scene.tileInfos[loader.scene.tileIndex(0, 80, 80)]);
        int[][] flags = loader.collisionMaps[0].flags;
        // Loaded tiles lose BLOCKED; the rest of the map keeps it.
        assertEquals(0, flags[3][3]);
        assertEquals(FlagGrid.BLOCKED, flags[80][80]);
        assertEquals(2097152, flags[5][5]);
        // The two-wide loc covers (10, 20) and (11, 20), and both tiles carry the same flags.
        assertEquals(0x100 | 0x100 << 9, flags[10][20]);
        assertEquals(0x100 | 0x100 << 9, flags[11][20]);
    }

    private static void write(File folder, int archive, int group, int file, byte[] bytes) throws Exception {
        // Files are laid out as archive/group/file, one file per path.
        File dir = new File(folder, archive + "/" + group);
        dir.mkdirs();
        Files.write(new File(dir, String.valueOf(file)).toPath(), bytes);
    }

    /** Loads archives 0 to 22 from the stand-in serving folder, as UpdateServerTest does. */
    private void load(File folder) throws Exception {
        // The listening port is read back from the server's socket rather than fixed here, and the
        // server is closed once the archives are cached.
        Js5Server server = Js5Server.start(0, folder, 238);
        UpdateServerTest.load(server.server.getLocalPort(), this.tmp.newFolder("cache"));
        server.close();
    }
}
