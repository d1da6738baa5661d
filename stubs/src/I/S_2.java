// Replacement for the renamed view helper of the androidx core library: its shared per-view map.
package I;

import java.util.WeakHashMap;

public final class S_2 {
    /** Per-view state, dropped with the view. */
    public static final WeakHashMap a = new WeakHashMap();
}
