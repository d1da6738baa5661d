// Replacement for the renamed RecyclerView view holder: the state of one child view that the
// child helper reads and writes.
package app.core;

import android.view.View;

/**
 * Wraps one child view of a RecyclerView with its flags and saved accessibility state.
 */
public class ItemHolder {
    /** Set while the view is ignored by the RecyclerView. */
    public static final int FLAG_IGNORE = 0x80;
    /** Set while the view is temporarily detached from its parent. */
    public static final int FLAG_TMP_DETACHED = 0x100;

    public final View itemView;
    public int flags;
    /** Accessibility importance waiting to be applied after layout, or -1 for none. */
    public int pendingAccessibilityState = -1;
    /** Accessibility importance the view had before it was hidden. */
    public int wasImportantBeforeHidden;

    public ItemHolder(View itemView) {
        this.itemView = itemView;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public boolean isTmpDetached() {
        return (flags & FLAG_TMP_DETACHED) != 0;
    }

    public boolean shouldIgnore() {
        return (flags & FLAG_IGNORE) != 0;
    }
}
