// Replacement for the androidx FragmentManagerViewModel: the fragments retained across
// configuration changes.
package androidx.fragment.app;

import java.util.HashMap;

public final class FragmentManagerViewModel {
    /** Retained fragments by id. */
    public final HashMap<String, Fragment> retainedFragments = new HashMap<>();

    public void removeRetainedFragment(Fragment fragment) {
        // Skips androidx's saved-state check before removing.
        retainedFragments.remove(fragment.mWho);
    }
}
