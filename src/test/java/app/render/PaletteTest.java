/*
 * Checks the static colour table that building a Palette fills. The table has 2000 slots: it
 * starts with a pale blue, then holds single colours in runs that double in length, and the last
 * run is cut off at the end of the table.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The heat map palette of the world map. */
public class PaletteTest {

    @Test
    public void heatMapStartsPaleBlueThenWarmsInDoublingRuns() {
        // The constructor fills the shared static Palette.colors, and the instance itself is not
        // kept.
        new Palette(0);
        int[] colors = Palette.colors;
        assertEquals(2000, colors.length);
        // Slot 0: hue 240 at saturation 0.075, full brightness.
        assertEquals(0xECECFF, colors[0]);
        // Runs of one colour fill 16-31, 32-63 and 64-127, each a different hue with full red.
        assertEquals(colors[16], colors[31]);
        assertEquals(colors[32], colors[63]);
        assertNotEquals(colors[31], colors[32]);
        assertNotEquals(colors[63], colors[64]);
        assertEquals(0xFF, colors[16] >> 16);
        // The run starting at 1024 would reach 2047, so it stops at the last slot, 1999.
        assertEquals(colors[1024], colors[1999]);
    }
}
