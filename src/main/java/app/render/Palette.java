/*
 * Any montage other than 1 allocates empty lookup storage and refills the static colors table
 * shared by all instances, so each such construction replaces the table; montage 1 only sets state
 * to -1.
 */
package app.render;

import java.util.HashMap;

public final class Palette {

    public static int[] colors;

    public Object cache;
    public Object scratch;
    public int[] keys;
    public Object values;
    public int state;

    public Palette(int montage) {
        switch (montage) {
            case 1:
                this.state = -1;
                break;
            default:
                this.cache = new HashMap<>();
                this.scratch = new PooledSlot(0, 0, 0, 0);
                this.keys = new int[2048];
                this.values = new int[2048];
                this.state = 0;
                colors = new int[2000];

                /* 16 single slots: hue steps down from 240 by 12, saturation rises from 0.075 */
                for (int i = 0; i < 16; i++) {
                    // Slot 0 gets hue 240 and saturation 0.075, while slot 15 gets hue 60 and
                    // saturation about 0.473.
                    int hue = 240 - i * 12;
                    float sat = 0.075f + (i * 0.425f) / 16.0f;
                    colors[i] = Camera.hsbToRgb(hue / 360.0f, sat);
                }
                /* fill the rest with runs that double in length, hue dropping by 8 per run */
                int idx = 16;
                // Seven runs follow: 16–31 at hue 48, 32–63 at 40, and so on, down to 1024–1999 at
                // hue 0, where the length cap cuts the run short of 2048 and ends the loop.
                for (int i = 48; idx < colors.length; i -= 8) {
                    int color = Camera.hsbToRgb(i / 360.0f, 0.5);
                    int end = idx * 2;
                    for (; idx < end && idx < colors.length; idx++) {
                        colors[idx] = color;
                    }
                }
                break;
        }
    }
}
