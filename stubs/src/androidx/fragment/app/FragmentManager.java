// Replacement for the androidx FragmentManager: its fragment store and its logging switch.
package androidx.fragment.app;

import android.util.Log;

import app.core.CompositeScope;

public class FragmentManager {
    /** Active fragments by id, and the added ones in order. */
    public final CompositeScope mFragmentStore = new CompositeScope(2);

    /**
     * Whether messages of the given log level are written for the "FragmentManager" tag.
     */
    public static boolean isLoggingEnabled(int level) {
        // Lacks androidx's enableDebugLogging switch, which forces true.
        return Log.isLoggable("FragmentManager", level);
    }
}
