// Replacement for the renamed context-compat helper of the androidx core library.
package compat;

import android.content.Context;
import android.content.res.ColorStateList;

public final class ContextHelper {
    private ContextHelper() {}

    /**
     * Returns the color state list of the resource, themed by the context.
     */
    public static ColorStateList getColorStateList(Context context, int resourceId) {
        return context.getColorStateList(resourceId);
    }
}
