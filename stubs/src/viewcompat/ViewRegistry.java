// Replacement for the renamed view-compat registry of the androidx core library.
package viewcompat;

import java.util.WeakHashMap;

public final class ViewRegistry {
    /**
     * Property animators by view; a view that is collected drops out.
     */
    public static final WeakHashMap animatorMap = new WeakHashMap();

    private ViewRegistry() {}
}
