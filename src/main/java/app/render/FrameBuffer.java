/*
 * Holds one software frame: Rasterizer2D draws into the pixels array, and present copies it into
 * one of two RGB_565 bitmaps and flips the index. The lock guards the flip, so a reader taking the
 * same lock sees a finished bitmap at index.
 */
package app.render;

import android.graphics.Bitmap;

public final class FrameBuffer {
    public Object depthBuffer;
    public final Object[] bitmaps;
    public int index;
    public int width;
    public int height;
    public int[] pixels;
    public final Object lock;

    public FrameBuffer(int width, int height, boolean present) {
        lock = new Object();
        this.width = width;
        this.height = height;
        // Both buffers have one slot beyond width * height; a depth buffer exists only when the
        // flag is set.
        pixels = new int[width * height + 1];
        depthBuffer = present ? new float[width * height + 1] : null;

        bitmaps = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmaps[i] = bitmap;
        }
        // Binds the new arrays right away, so drawing can start as soon as the constructor
        // returns.
        fillPixels();
    }

    public void fillPixels() {
        float[] depthBuffer = (float[]) this.depthBuffer;
        int[] pixels = this.pixels;
        Rasterizer2D.bind(width, height, depthBuffer, pixels);
    }

    public void present() {
        synchronized (this.lock) {
            // Writes into the bitmap not currently shown, then publishes it: index 0 becomes 1 and
            // 1 becomes 0.
            int index = 1 - this.index; // integer flip
            ((Bitmap) this.bitmaps[index]).setPixels(pixels, 0, width, 0, 0, width, height);
            this.index = index;
        }
    }

    public FrameBuffer() {
        depthBuffer = new int[32][32];
        bitmaps = new int[32][32];
        width = 256;
        width = MathUtil.nextPowerOfTwo(width);
        pixels = new int[width];
        lock = new int[width];
        width--;
    }
}
