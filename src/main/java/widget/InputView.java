/*
 * Shows the client's frames: each draw copies the running client's current frame bitmap, stretched
 * over the whole view, and schedules another draw 20 ms later, so the view keeps redrawing by
 * itself. A static flag records that a view has been given a size.
 */
package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.render.FrameBuffer;

import osrs.GameShell;

/**
 * The view that shows the client's frames: it draws the running client's current frame bitmap,
 * scaled to the view, and asks for the next draw one 20 ms tick later.
 */
public class InputView extends View {
    /** Set once a view has been given a size. */
    public static boolean ready;

    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ready = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GameShell shell = GameShell.activeClient;
        FrameBuffer frame = shell != null ? shell.canvas : null;
        if (frame != null) {
            // The lock keeps present() from switching bitmaps while this one is drawn.
            synchronized (frame.lock) {
                Bitmap bitmap = (Bitmap) frame.bitmaps[frame.index];
                // A null source rectangle takes the whole bitmap, scaled to the view's current
                // size.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            }
        }
        // Posted on every draw, even when there is no client or frame, so the view keeps polling
        // until one appears.
        postInvalidateDelayed(20L);
    }
}
