// Replacement for the crash-reporting SDK's fragment integration (not served by Maven Central as
// a jar): records fragment lifecycle steps as breadcrumbs and times fragment loading with spans.
package io.sentry.android.fragment;

import androidx.fragment.app.Fragment;

import io.sentry.Breadcrumb;
import io.sentry.ISpan;
import io.sentry.SentryLevel;
import io.sentry.Y_2;

import java.util.WeakHashMap;

/**
 * Breadcrumbs and load spans of fragments.
 */
public final class SentryFragmentLifecycleCallbacks {
    /** The SDK's scopes. */
    public final Y_2 a;
    /** Whether fragment load spans are started. */
    public final boolean c;
    /** Load spans of fragments that have not started yet. */
    public final WeakHashMap<Fragment, ISpan> d = new WeakHashMap<>();

    public SentryFragmentLifecycleCallbacks(Y_2 scopes, boolean enableSpans) {
        this.a = scopes;
        this.c = enableSpans;
    }

    /** Adds a navigation breadcrumb naming the fragment's class and the step. */
    public void a(Fragment fragment, FragmentLifecycleState state) {
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setType("navigation");
        breadcrumb.setData("state", state.breadcrumbName);
        String name = fragment.getClass().getCanonicalName();
        breadcrumb.setData("screen", name != null ? name : fragment.getClass().getSimpleName());
        breadcrumb.setCategory("ui.fragment.lifecycle");
        breadcrumb.setLevel(SentryLevel.INFO);
        // The SDK's own fragment integration passes a hint carrying the fragment with each
        // breadcrumb; here the breadcrumb goes alone, so breadcrumb callbacks get no fragment.
        a.addBreadcrumb(breadcrumb);
    }

    /** Finishes and forgets the fragment's load span, if it has one. */
    public void b(Fragment fragment) {
        ISpan span = d.remove(fragment);
        if (span != null && !span.isFinished()) {
            span.finish();
        }
    }
}
