// Replacement for the crash-reporting SDK's fragment integration (not served by Maven Central as
// a jar): the lifecycle steps reported as breadcrumbs.
package io.sentry.android.fragment;

/**
 * A fragment lifecycle step and the name its breadcrumb carries.
 */
public enum FragmentLifecycleState {
    ATTACHED("attached"),
    SAVE_INSTANCE_STATE("save instance state"),
    CREATED("created"),
    VIEW_CREATED("view created"),
    STARTED("started"),
    RESUMED("resumed"),
    PAUSED("paused"),
    STOPPED("stopped"),
    VIEW_DESTROYED("view destroyed"),
    DESTROYED("destroyed"),
    DETACHED("detached");

    public final String breadcrumbName;

    FragmentLifecycleState(String breadcrumbName) {
        this.breadcrumbName = breadcrumbName;
    }
}
