/*
 * Checks the drawing rules of the raster target. bind sets the pixel array, size and optional
 * depth buffer, and setClip then limits later drawing to a half-open box pulled inside the
 * surface. Solid fills write opaque pixels and blended fills mix each channel by alpha. Triangles
 * and tile overlays far larger than the clip must cover exactly the clip, in both the plain and
 * the depth-buffered pipeline. All of this state is static, so each test binds its own target
 * first.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import osrs.Client;

/** The clipping and blending rules that drawing into Rasterizer2D's target rests on. */
public class RasterizerTest {

    @Test
    public void fillRectCoversOnlyTheHalfOpenClipAndMakesPixelsOpaque() {
        int[] pixels = new int[8 * 6];
        // Null leaves out the depth buffer; the triangle test passes a float array instead when
        // depth is on.
        Rasterizer2D.bind(8, 6, null, pixels);
        // The clip is half-open: columns 2 to 5 and rows 1 to 4.
        Rasterizer2D.setClip(2, 1, 6, 5);
        Rasterizer2D.fillRect(0, 0, 8, 6, 0x123456);
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) {
                boolean inside = x >= 2 && x < 6 && y >= 1 && y < 5;
                // fillRect adds alpha 0xFF, so 0x123456 lands as 0xFF123456, and pixels outside
                // the clip stay 0.
                assertEquals("pixel " + x + "," + y, inside ? 0xFF123456 : 0, pixels[y * 8 + x]);
            }
        }
    }

    @Test
    public void setClipLeavesTheClipInsideTheSurface() {
        Rasterizer2D.bind(4, 3, null, new int[12]);
        // Left and top are raised to 0, and right and bottom are lowered to the 4 by 3 surface.
        Rasterizer2D.setClip(-5, -1, 10, 9);
        int[] clip = new int[4];
        Rasterizer2D.saveClip(clip);
        assertArrayEquals(new int[] {0, 0, 4, 3}, clip);
    }

    @Test
    public void fillRectBlendedMixesEachChannelByAlpha() {
        int[] pixels = {0x0000FF};
        Rasterizer2D.bind(1, 1, null, pixels);
        Rasterizer2D.fillRectBlended(0, 0, 1, 1, 0xFF0000, 128);
        // Red is 255 * 128 / 256 = 127 = 0x7F, blue from the old pixel gives 127 the same way, and
        // green stays 0. No alpha byte is added.
        assertEquals(0x7F007F, pixels[0]);
    }

    @Test
    public void trianglesLargerThanTheClipFillExactlyTheClipInBothPipelines() {
        Rasterizer.setBrightness(0.8);
        for (boolean depth : new boolean[] {false, true}) {
            int[] pixels = new int[16 * 12];
            Rasterizer2D.bind(16, 12, depth ? new float[16 * 12] : null, pixels);
            Rasterizer2D.setClip(2, 1, 14, 11);
            Rasterizer.setClip();
            Rasterizer.selectPipeline(depth);
            Rasterizer.viewport.faceAlpha = 0;
            // Spans are clamped to the clip's width only while clipEdges is set; rows above and
            // below the clip are skipped either way. Rows come first, then columns.
            Rasterizer.viewport.clipEdges = true;
            // Coordinates from -40 to 60 reach past the 16 by 12 surface on every side. Together
            // the two triangles cover the whole clip, so every pixel outside it shows clipping at
            // work.
            Rasterizer.drawFlatTriangle(-40, -40, 60, -40, 60, -40, 0.5F, 0.5F, 0.5F, 0x00FF00);
            Rasterizer.drawShadedTriangle(60, 60, -40, 60, -40, 60, 0.5F, 0.5F, 0.5F, 100, 100, 100);
            for (int y = 0; y < 12; y++) {
                for (int x = 0; x < 16; x++) {
                    boolean inside = x >= 2 && x < 14 && y >= 1 && y < 11;
                    // Only whether a pixel was written is checked, not its colour.
                    assertEquals("depth " + depth + " pixel " + x + "," + y, inside, pixels[y * 16 + x] != 0);
                }
            }
        }
    }

    /** A tile overlay starting above-left of the raster and wider than it fills the raster exactly. */
    @Test
    public void tileOverlayFromNegativeOffsetLargerThanTheRasterFillsItExactly() {
        int[] pixels = new int[6 * 4];
        Rasterizer2D.bind(6, 4, null, pixels);
        Client.renderContext = new FrameBuffer();
        TileOverlay overlay = new TileOverlay();
        overlay.plane = 1;
        overlay.tileTextures = new byte[][][] {{{0}}};
        // The box starts left of and above the 6 by 4 raster and is wider and taller than it.
        // Every pixel must take the first colour, with nothing written outside the 24-int array.
        overlay.drawOverlay(-2, -3, 0xFF112233, 0xFF445566, 10, 10, 1, 0);
        for (int i = 0; i < pixels.length; i++) {
            assertEquals("pixel " + i, 0xFF112233, pixels[i]);
        }
    }
}
