package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The clipping and blending rules that drawing into Rasterizer2D's target rests on. */
public class RasterizerTest {

    @Test
    public void fillRectCoversOnlyTheHalfOpenClipAndMakesPixelsOpaque() {
        int[] pixels = new int[8 * 6];
        Rasterizer2D.bind(8, 6, null, pixels);
        Rasterizer2D.setClip(2, 1, 6, 5);
        Rasterizer2D.fillRect(0, 0, 8, 6, 0x123456);
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) {
                boolean inside = x >= 2 && x < 6 && y >= 1 && y < 5;
                assertEquals("pixel " + x + "," + y, inside ? 0xFF123456 : 0, pixels[y * 8 + x]);
            }
        }
    }

    @Test
    public void setClipLeavesTheClipInsideTheSurface() {
        Rasterizer2D.bind(4, 3, null, new int[12]);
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
        assertEquals(0x7F007F, pixels[0]);
    }
}
