// Replacement for the androidx FragmentManager under its renamed name: its host, its parent
// fragment, its lifecycle dispatcher and its queue of pending actions.
package androidx.fragment.app;

import io.sentry.internal.debugmeta.TaggedDelegate;

import java.util.ArrayList;

/**
 * A fragment manager as the lifecycle dispatch code uses it.
 */
public class E_2 extends FragmentManager {
    /** The hosting activity, once attached. */
    public FragmentHostCallback n;
    /** The fragment whose children this manager holds, or null for an activity's manager. */
    public Fragment p;
    /** Dispatches lifecycle events to the registered callbacks. */
    public final TaggedDelegate k = new TaggedDelegate(this);
    /** Actions waiting to run on the next J(). */
    public final ArrayList<Runnable> pendingActions = new ArrayList<>();

    /**
     * Runs the pending actions, including ones queued while running; returns whether any ran.
     */
    public boolean J() {
        boolean ran = false;
        while (true) {
            Runnable[] actions;
            synchronized (pendingActions) {
                if (pendingActions.isEmpty()) {
                    return ran;
                }
                actions = pendingActions.toArray(new Runnable[0]);
                pendingActions.clear();
            }
            for (Runnable action : actions) {
                action.run();
            }
            ran = true;
        }
    }
}
