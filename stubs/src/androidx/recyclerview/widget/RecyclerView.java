// Replacement for the androidx RecyclerView: only the members its child helper calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.core.ItemHolder;

import java.util.ArrayList;

/**
 * A view group whose children each carry an ItemHolder in their layout params. Layout of the
 * children is left to subclasses.
 */
public abstract class RecyclerView extends ViewGroup {
    /** Holders whose accessibility importance is applied once layout is done. */
    public final ArrayList<ItemHolder> mPendingAccessibilityImportanceChange = new ArrayList<>();
    /** Above 0 while a layout or scroll pass is running. */
    public int layoutOrScrollCounter;

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Returns the holder of a child view, or null for null or a view without one.
     */
    public static ItemHolder getChildViewHolderInt(View child) {
        // Returns null for a child whose params are not LayoutParams, where androidx casts and
        // throws ClassCastException.
        if (child == null || !(child.getLayoutParams() instanceof LayoutParams)) {
            return null;
        }
        return ((LayoutParams) child.getLayoutParams()).mViewHolder;
    }

    public boolean isComputingLayout() {
        return layoutOrScrollCounter > 0;
    }

    /**
     * Text naming this view, appended to exception messages.
     */
    public String exceptionLabel() {
        // androidx also appends the adapter, layout manager and context.
        return " " + super.toString();
    }

    /**
     * Attaches a detached child at index without requesting layout.
     */
    public static void b(RecyclerView parent, View child, int index, ViewGroup.LayoutParams params) {
        parent.attachViewToParent(child, index, params);
    }

    /**
     * Detaches the child at index without requesting layout.
     */
    public static void c(RecyclerView parent, int index) {
        parent.detachViewFromParent(index);
    }

    /**
     * Layout params of a child, holding its ItemHolder.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public ItemHolder mViewHolder;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
