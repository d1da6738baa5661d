/*
 * Builds a 10 by 10 Movement scene with one tile of padding. Checks how addObject spreads an
 * object over its footprint, with a cap of five per tile, and how addTile stores plain tiles as a
 * TileInfo and shaped tiles as TileState wedges.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovementTest {

    private static Movement scene() {
        Movement scene = new Movement(false, 10, 10, 0, null, new int[4][11][11]);
        scene.padding = 1;
        return scene;
    }

    @Test
    public void objectsTakeEveryTileOfTheirFootprintUpToFivePerTile() {
        Movement scene = scene();
        SceneNode node = new SceneNode() {};
        long locTag = 2L << 16;
        // A 2 by 2 object at (2, 3) covers tiles 2..3 by 3..4, so its centre is (2 + 1) × 128 =
        // 384 and (3 + 1) × 128 = 512.
        assertTrue(scene.addObject(0, 2, 3, -80, 2, 2, node, 0, locTag, 0));
        GameObject object = scene.getObject(0, 2, 3);
        assertSame(node, object.renderable);
        // Centre of tiles 2..3 by 3..4, at 128 units a tile (without the padding, as actors).
        assertEquals(384, object.x);
        assertEquals(512, object.y);
        // Counts are indexed with the padding applied, so scene tile (3, 4) is stored at (4, 5).
        assertEquals(1, scene.objectCounts[scene.tileIndex(0, 4, 5)]);
        // Only the footprint's first tile gives the loc back.
        assertNull(scene.getObject(0, 3, 4));

        for (int i = 0; i < 4; i++) {
            assertTrue(scene.addObject(0, 2, 3, 0, 1, 1, node, 0, 0L, 0));
        }
        // Scene tile (2, 3) already holds five objects, so the footprint at (1, 2) is refused. Its
        // first tile, padded (2, 3), keeps a count of 0, showing that none of the footprint was
        // added.
        assertFalse(scene.addObject(0, 1, 2, 0, 2, 2, node, 0, 0L, 0));
        assertEquals(0, scene.objectCounts[scene.tileIndex(0, 2, 3)]);
        // Padded tile 10 lies past the 10 by 10 scene.
        assertFalse(scene.addObject(0, 8, 8, 0, 2, 2, node, 0, 0L, 0));
    }

    @Test
    public void plainTilesKeepOneColourAndShapedTilesSplitIntoWedges() {
        Movement scene = scene();
        // Equal heights and shape 0 give a plain, fixed TileInfo whose colorNW is the fourth
        // colour, 40.
        scene.addTile(0, 1, 1, 0, 0, -1, 5, 5, 5, 5, 10, 20, 30, 40, 0, 0, 0, 0, 0x123456, 0);
        TileInfo info = scene.tileInfos[scene.tileIndex(0, 1, 1)];
        assertTrue(info.fixed);
        assertEquals(0x123456, info.color);
        assertEquals(40, info.colorNW);

        // Shape 2 covers the south and east wedges with the overlay, which carries texture 7.
        scene.addTile(0, 2, 2, 2, 0, 7, 0, 0, 0, 0, 10, 20, 30, 40, 50, 60, 70, 80, 1, 2);
        TileState state = scene.tileStates[scene.tileIndex(0, 2, 2)];
        assertNull(scene.tileInfos[scene.tileIndex(0, 2, 2)]);
        assertEquals(50, state.colorA[0]);
        assertEquals(40, state.colorA[1]);
        assertEquals(60, state.colorA[3]);
        assertEquals(7, state.cache[0]);
        assertEquals(-1, state.cache[1]);
        // A quarter turn moves the overlay to the west and south wedges.
        scene.addTile(0, 3, 3, 2, 1, -1, 0, 0, 0, 0, 10, 20, 30, 40, 50, 60, 70, 80, 1, 2);
        state = scene.tileStates[scene.tileIndex(0, 3, 3)];
        assertEquals(80, state.colorA[1]);
        assertEquals(20, state.colorA[3]);
        // With texture -1 no texture cache is kept.
        assertNull(state.cache);
    }
}
