// Replacement for the renamed font-resource loader of the androidx core library.
package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;

import net.FontCallback;

public final class FontResources {
    /**
     * A TypedValue per thread for resource lookups.
     */
    public static final ThreadLocal cache = new ThreadLocal();

    private FontResources() {}

    /**
     * Loads the font resource in the given style. The result, or the failure, is also reported
     * to callback when there is one. A missing resource gives null unless failIfNotFound is set,
     * in which case it throws.
     */
    public static Typeface loadFont(Context context, int resourceId, TypedValue value, int style, FontCallback callback, boolean failIfNotFound, boolean cachedOnly) {
        // cachedOnly is ignored here, so the font is always loaded; androidx's ResourcesCompat
        // returns null instead when the font is not already cached.
        Resources resources = context.getResources();
        Typeface typeface;
        try {
            resources.getValue(resourceId, value, true);
            typeface = Typeface.create(resources.getFont(resourceId), style);
        } catch (Resources.NotFoundException e) {
            if (failIfNotFound) {
                throw e;
            }
            typeface = null;
        }
        if (callback != null) {
            if (typeface != null) {
                callback.onFontRetrieved(typeface);
            } else {
                callback.onFontRetrievalFailed(FontCallback.NOT_FOUND);
            }
        }
        return typeface;
    }
}
