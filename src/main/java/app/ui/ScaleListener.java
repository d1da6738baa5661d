package app.ui;

import android.view.ScaleGestureDetector;

import ps.ferox.mobile.android.GameView;

/**
 * Marks the game view as pinching, so scrolls stop moving the pointer and the release ends a drag.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final GameView view;

    public ScaleListener(GameView view) {
        this.view = view;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        view.scaling = true;
        return true;
    }
}
