/*
 * Checks MapView's height sampling on a slope that rises 128 per x tile, including points off the
 * grid, bridge tiles and tiles with a fixed height. Also checks how EntityList.findAt chooses a
 * view by position.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.map.region.ListNode;
import org.junit.Test;

public class MapViewTest {

    /** A 4 by 4 view with heights rising 128 along x on level 0. */
    private static MapView slope() {
        MapView view = new MapView(1, 4, 4, 0, null);
        for (int x = 0; x <= 4; x++) {
            for (int z = 0; z <= 4; z++) {
                // x << 7 is x × 128, the same 128 units per tile that sampleLevel's coordinates
                // use.
                view.grid.heights[0][x][z] = x << 7;
            }
        }
        return view;
    }

    @Test
    public void blendsCornerHeightsOffTheGridAndUnderBridges() {
        MapView view = slope();
        // A quarter of the way across tile 1: 128 + 32.
        assertEquals(160, view.sampleLevel(160, 128, 0));
        // -1 and 512 fall outside the 4-tile span 0..511, and such points sample as 0.
        assertEquals(0, view.sampleLevel(-1, 128, 0));
        assertEquals(0, view.sampleLevel(512, 128, 0));
        // Bit 2 on level 1 makes level 0 read the heights of level 1.
        view.grid.heights[1][1][1] = 1000;
        view.grid.tileFlags[1][1][1] = 2;
        assertEquals(1000, view.sampleLevel(128, 128, 0));
    }

    @Test
    public void plainTileUsesItsTrianglesOrItsCornerWhenFlat() {
        MapView view = slope();
        Movement scene = view.grid;
        int index = scene.tileIndex(0, 1, 1);
        scene.tiles[0][1][1] = new ListNode(scene, index);
        scene.tileInfos[index] = new TileInfo();
        assertEquals(160, view.sampleLevel(160, 140, 0));
        scene.tileInfos[index].fixed = true;
        // Once marked fixed, the tile reports its corner height 128 instead of interpolating.
        assertEquals(128, view.sampleLevel(160, 140, 0));
    }

    @Test
    public void findAtSkipsTheMainViewAndFallsBackToTheSentinel() {
        EntityList list = new EntityList();
        MapView sub = new MapView(1, 5, 5, 0, null);
        sub.offsetX = 10;
        sub.offsetY = 20;
        list.entities.insert(sub, 1L);
        MapView main = new MapView(0, 100, 100, 0, null);
        list.entities.insert(main, 0L);
        // sub covers 10..14 by 20..24, so (14, 24) is inside it and (15, 24) is not. main is
        // skipped until it becomes the sentinel.
        assertSame(sub, list.findAt(14, 24));
        assertNull(list.findAt(15, 24));
        list.sentinel = main;
        assertSame(main, list.findAt(5, 5));
    }
}
