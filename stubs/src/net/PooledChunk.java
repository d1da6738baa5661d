// Replacement for the renamed shared drawable manager of the AppCompat library.
package net;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The one shared manager; its resource manager loads drawables by resource id.
 */
public final class PooledChunk {
    private static final PooledChunk INSTANCE = new PooledChunk();

    public final DrawableLoader resourceManager = new DrawableLoader();

    public static PooledChunk get() {
        return INSTANCE;
    }

    /**
     * Loads drawables for a context.
     */
    public static final class DrawableLoader {
        /**
         * Returns the drawable, or null when the id is unknown and failIfNotKnown is false.
         */
        public Drawable getDrawable(Context context, int resourceId, boolean failIfNotKnown) {
            try {
                // Only the context loads the drawable here. AppCompat's resource manager also
                // applies its own tinting to the ids it knows.
                return context.getDrawable(resourceId);
            } catch (android.content.res.Resources.NotFoundException e) {
                if (failIfNotKnown) {
                    throw e;
                }
                return null;
            }
        }
    }
}
