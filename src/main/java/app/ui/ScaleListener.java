/*
 * Bridges Android pinch gestures to the client: the start of a pinch sets a flag on the view, and
 * each scale step passes its ratio to the client's zoom.
 */
package app.ui;

import android.view.ScaleGestureDetector;

import ps.ferox.mobile.android.GameView;

/**
 * Marks the game view as pinching, so scrolls stop moving the pointer and the release ends a drag,
 * and zooms the client's camera by the pinch.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final GameView view;

    public ScaleListener(GameView view) {
        this.view = view;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        view.scaling = true;
        // Returning true lets the detector go on to deliver onScale calls.
        return true;
    }

    /** Scales the client's projection zoom by the pinch's change since the last call. */
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        osrs.Client.zoomBy(detector.getScaleFactor());
        // Returning true consumes this step, so the next factor is measured from the current span
        // rather than from the start of the pinch.
        return true;
    }
}
