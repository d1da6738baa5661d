/*
 * Checks the two projectors and the picked list. ProjectedRenderer passes a node's tag through, or
 * its remembered flags without bit 19 when the tag is 0. ModelRenderer hands the origin and angles
 * given to its constructor on to drawQuad. Game.addPicked keeps one entry per tag, ordered nearest
 * first. RecordingNode stores the arguments of its last draw so each call can be checked.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How the scene's projectors hand nodes on, and the picked list that the menu reads. */
public class SceneProjectorTest {

    /** A node that records the arguments of its last draw. */
    private static final class RecordingNode extends SceneNode {
        /**
         * The last draw's arguments, widened to long so both draw methods fit one array.
         */
        long[] args;

        @Override
        public void drawAtPoint(int orientation, Matrix4 matrix, int x, int y, int z, long tag) {
            args = new long[] {orientation, x, y, z, tag};
        }

        @Override
        public void drawQuad(int orientation, int pitch, int yaw, int x, int y, int z, int cameraX, int cameraY, int cameraZ, long tag, int reserved, int reserved2) {
            args = new long[] {orientation, pitch, yaw, x, y, z, cameraX, cameraY, cameraZ, tag, reserved, reserved2};
        }
    }

    @Test
    public void matrixProjectorPassesRememberedFlagsWithoutBit19() {
        ProjectedRenderer projector = new ProjectedRenderer(new Matrix4());
        RecordingNode node = new RecordingNode();
        // With a nonzero tag and no remembered flags, the tag passes through unchanged.
        projector.render(node, 5, 10, 20, 30, 0x1234L);
        assertArrayEquals(new long[] {5, 10, 20, 30, 0x1234L}, node.args);
        // Remembered flags replace empty incoming ones, with bit 19 cleared.
        projector.lastFlags = 0x80000L | 0x77L;
        projector.render(node, 5, 10, 20, 30, 0L);
        assertEquals(0x77L, node.args[4]);
    }

    @Test
    public void cameraProjectorDrawsNodesFromItsOriginAndAngles() {
        ModelRenderer projector = new ModelRenderer(100, 200, 300, 128, 1024, 7, 9);
        RecordingNode node = new RecordingNode();
        projector.render(node, 512, 1, 2, 3, 42L);
        // The constructor's 128 and 1024 come out as pitch and yaw, 100, 200, 300 as the camera
        // position, and 7 and 9 as the two reserved values.
        assertArrayEquals(new long[] {512, 128, 1024, 1, 2, 3, 100, 200, 300, 42L, 7, 9}, node.args);
    }

    @Test
    public void pickedTagsStayNearestFirstWithOneEntryEach() {
        // entityCount is static, so it is reset before and after to keep other tests unaffected.
        Game.entityCount = 0;
        Game.addPicked(300, 11L);
        Game.addPicked(100, 22L);
        Game.addPicked(200, 33L);
        // A tag picked again keeps the nearer depth: 11 moves up, 22 stays at 100.
        Game.addPicked(150, 11L);
        Game.addPicked(500, 22L);
        assertEquals(3, Game.entityCount);
        // The slot after the three entries holds -1.
        assertArrayEquals(new long[] {22L, 11L, 33L, -1L}, java.util.Arrays.copyOf(Game.entityTags, 4));
        Game.entityCount = 0;
    }
}
