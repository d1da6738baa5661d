package app.map.region;

import static org.junit.Assert.assertEquals;

import app.collision.FlagGrid;
import app.render.Game;
import app.render.LocType2;
import app.render.MapView;
import app.render.Movement;
import app.render.PacketBuffer;
import app.render.SceneLocation;
import app.world.MapDefinition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionLoaderTest {

    /** A loader for a 104 by 104 view of a second layer (no padding), its arrays allocated as load() does. */
    private static RegionLoader loader() {
        MapDefinition definition = new MapDefinition();
        definition.regionIds = new int[] {12850};
        RegionLoader loader = new RegionLoader(null, new MapView(1, 104, 104, 0, null), definition);
        loader.heights = new int[4][105][105];
        loader.tileFlags = new byte[4][104][104];
        loader.underlayIds = new short[4][104][104];
        loader.overlayIds = new short[4][104][104];
        loader.tileShapes = new byte[4][104][104];
        loader.tileRotations = new byte[4][104][104];
        loader.scene = new Movement(false, 104, 104, 0, null, loader.heights);
        return loader;
    }

    @Test
    public void terrainTileReadsOverlayFlagsUnderlayAndHeightAndSkipsTheSameBytes() {
        RegionLoader loader = loader();
        byte[] tile = {0, 11, 0, 5, 0, 51, 0, 90, 0, 1, 30};
        PacketBuffer buffer = new PacketBuffer(concat(tile, tile));
        loader.decodeTile(buffer, 0, 3, 4, 0, 0, 1);
        assertEquals(5, loader.overlayIds[0][3][4]);
        assertEquals(2, loader.tileShapes[0][3][4]);
        // Opcode 11 with one turn of template rotation: (9 + 1) & 3.
        assertEquals(2, loader.tileRotations[0][3][4]);
        assertEquals(2, loader.tileFlags[0][3][4]);
        assertEquals(9, loader.underlayIds[0][3][4]);
        assertEquals(-240, loader.heights[0][3][4]);
        // Plane -1 consumes the second copy without storing it.
        loader.decodeTile(buffer, -1, -1, -1, 0, 0, 0);
        assertEquals(tile.length * 2, buffer.position * -661977895);
    }

    @Test
    public void placedLocsBlockTheirFootprintAndWallEdgesButNotTheBorder() {
        RegionLoader loader = loader();
        Game.otherLoader = loader;
        LocType2 object = new LocType2();
        object.id = 0;
        object.width = 2;
        object.height = 1;
        LocType2 wall = new LocType2();
        wall.id = 1;
        wall.solid = false;
        LocType2.locCache.put(object, 0L);
        LocType2.locCache.put(wall, 1L);
        FlagGrid[] grids = new FlagGrid[4];
        for (int level = 0; level < 4; level++) {
            grids[level] = new FlagGrid(104, 104, true);
        }
        byte[] stream = {
            // Loc 0: type 10 at the border (0, 5), then turned once (footprint 1 by 2) at (10, 20).
            1, 6, 40, (byte) 0x82, (byte) 0x90, 41, 0,
            // Loc 1: a type 0 wall facing north (rotation 1) at (30, 30).
            1, (byte) 0x87, (byte) 0x9F, 1, 0,
            0};
        loader.loadLocations(loader.regionConfig, stream, 0, 0, grids);

        int[][] flags = grids[0].flags;
        // No terrain was loaded, so every tile also still carries BLOCKED.
        assertEquals(FlagGrid.BLOCKED | 0x100 | 0x100 << 9, flags[10][20]);
        assertEquals(FlagGrid.BLOCKED | 0x100 | 0x100 << 9, flags[10][21]);
        assertEquals(FlagGrid.BLOCKED, flags[11][20]);
        assertEquals(FlagGrid.BLOCKED, flags[0][5]);
        // A wall that is not solid blocks walking only: north edge here, south edge on the tile above.
        assertEquals(FlagGrid.BLOCKED | 0x2, flags[30][30]);
        assertEquals(FlagGrid.BLOCKED | 0x20, flags[30][31]);
        // Walls occlude by default.
        assertEquals(1170, loader.collisionFlags[0][30][31]);
    }

    @Test
    public void anAnimatedLocIsCentredOnItsFootprintAsPlacedAndTurned() {
        RegionLoader loader = loader();
        LocType2 type = new LocType2();
        type.id = 2;
        type.width = 2;
        type.height = 1;
        LocType2.locCache.put(type, 2L);
        // Unturned, the two tiles of width run along x: 10 * 128 + 128 and 20 * 128 + 64.
        SceneLocation unturned = new SceneLocation(loader.regionConfig, 2, 10, 0, 0, 10, 20, -1, false, null);
        unturned.scene = loader.scene;
        unturned.findModel(0);
        assertEquals(1408, Game.lootSpawner.dropX);
        assertEquals(2624, Game.lootSpawner.dropY);
        SceneLocation turned = new SceneLocation(loader.regionConfig, 2, 10, 1, 0, 10, 20, -1, false, null);
        turned.scene = loader.scene;
        turned.findModel(0);
        assertEquals(1344, Game.lootSpawner.dropX);
        assertEquals(2688, Game.lootSpawner.dropY);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
