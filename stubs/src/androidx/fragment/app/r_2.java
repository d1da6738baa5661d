// Replacement for the renamed androidx FragmentActivity: the activity side that owns a fragment
// manager.
package androidx.fragment.app;

/**
 * Owns the fragment manager of an activity.
 */
public class r_2 {
    public final E_2 Q = new E_2();
}
