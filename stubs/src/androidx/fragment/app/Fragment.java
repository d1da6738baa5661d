// Replacement for the androidx Fragment: only the state the fragment store and the lifecycle
// dispatch code read and write.
package androidx.fragment.app;

import android.view.View;

import java.util.UUID;

public class Fragment {
    /** Unique id of this fragment instance; the fragment store's key. */
    public String mWho = UUID.randomUUID().toString();
    /** Set once the fragment is in its manager's added list. */
    public boolean mAdded;
    /** Whether the fragment is kept across configuration changes. */
    public boolean mRetainInstance;
    /** Manager of this fragment's child fragments. */
    public final FragmentManager mChildFragmentManager = new FragmentManager();
    /** The manager this fragment is added to, or null before it is added. */
    public E_2 mFragmentManager;
    /** The fragment's root view, once created. */
    public View c0;
    /** Whether the fragment is visible to the user. */
    public boolean U = true;

    /** Returns the manager this fragment is added to. */
    public E_2 j() {
        if (mFragmentManager == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return mFragmentManager;
    }
}
