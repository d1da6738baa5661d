// Replacement for the renamed per-item animation record of the RecyclerView library.
package recycler;

import compat.Callback;
import pool.ObjectPool;

/**
 * What is known of one item around a layout pass: flags bit 1 disappeared, 4 preInfo set,
 * 8 postInfo set. Records are pooled.
 */
public final class CallbackEntry {
    public static final ObjectPool pool = new ObjectPool(20);
    public int flags;
    public Callback preInfo;
    public Callback postInfo;

    /** Returns a pooled record, or a new one when the pool is empty. */
    public static CallbackEntry obtain() {
        CallbackEntry entry = (CallbackEntry) pool.acquire();
        return entry != null ? entry : new CallbackEntry();
    }
}
