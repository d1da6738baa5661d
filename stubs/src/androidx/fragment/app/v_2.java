// Replacement for a renamed fragment-library type: one registered set of fragment lifecycle
// callbacks and whether it also hears child fragments.
package androidx.fragment.app;

import io.sentry.android.fragment.SentryFragmentLifecycleCallbacks;

/**
 * A registered lifecycle callback.
 */
public final class v_2 {
    public final SentryFragmentLifecycleCallbacks a;
    public final boolean b;

    public v_2(SentryFragmentLifecycleCallbacks callbacks, boolean recursive) {
        this.a = callbacks;
        this.b = recursive;
    }
}
