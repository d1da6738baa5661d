// Replacement for the androidx Fragment: only the state the fragment store reads and writes.
package androidx.fragment.app;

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
}
