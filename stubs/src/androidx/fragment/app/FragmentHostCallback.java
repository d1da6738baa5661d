// Replacement for the androidx fragment host: the activity that hosts a fragment manager.
package androidx.fragment.app;

import ps.ferox.mobile.android.FeroxActivity;

/**
 * The hosting activity.
 */
public final class FragmentHostCallback {
    public final FeroxActivity O;

    public FragmentHostCallback(FeroxActivity activity) {
        this.O = activity;
    }
}
