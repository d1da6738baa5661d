// Replacement for the renamed accessibility view command of the androidx core library.
package J;

import android.view.View;

/**
 * An accessibility action performed on a view.
 */
public interface v_2 {
    /** Performs the action on view; returns whether it was handled. */
    boolean c(View view);
}
