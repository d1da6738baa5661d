// Replacement for a renamed scope callback of the crash-reporting SDK's fragment integration:
// names the current screen after a created fragment.
package scope;

import androidx.fragment.app.Fragment;

import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.android.fragment.SentryFragmentLifecycleCallbacks;

/**
 * Sets the scope's screen to the fragment's class name.
 */
public final class ScreenTrackingCallback implements ScopeCallback {
    public final SentryFragmentLifecycleCallbacks callbacks;
    public final int kind;
    public final Fragment fragment;

    public ScreenTrackingCallback(SentryFragmentLifecycleCallbacks callbacks, int kind, Fragment fragment) {
        this.callbacks = callbacks;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run(IScope scope) {
        String name = fragment.getClass().getCanonicalName();
        scope.setScreen(name != null ? name : fragment.getClass().getSimpleName());
    }
}
