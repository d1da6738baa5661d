/*
 * Shows an error message over an activity's content when run on its UI thread. The message is a
 * full-screen view found by its tag, so repeated errors reuse one view instead of stacking new
 * ones.
 */
package base;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A task for an activity's UI thread; kind says which one. Kind 23 shows text as the error
 * message over the activity's content.
 */
public final class IndexedRunnable implements Runnable {
    /** Tag of the view that shows the error message. */
    public static final String ERROR_TAG = "error";

    public final Activity activity;
    public final int kind;
    public final Object arg;

    public IndexedRunnable(Activity activity, int kind, Object arg) {
        this.activity = activity;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 23: {
                // One message view, added on the first error; a later error replaces its text.
                TextView view = (TextView) activity.getWindow().getDecorView().findViewWithTag(ERROR_TAG);
                // Null only on the first error; the tag set below is what lets the lookup find the
                // view next time.
                if (view == null) {
                    view = new TextView(activity);
                    view.setTag(ERROR_TAG);
                    view.setGravity(Gravity.CENTER);
                    // -1 is opaque white text and -16777216 is opaque black in ARGB.
                    view.setTextColor(-1);
                    view.setBackgroundColor(-16777216);
                    // Both -1 values are MATCH_PARENT, so the message covers the whole content
                    // area.
                    activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
                }
                // arg must be a String for kind 23, or the cast throws.
                view.setText((String) arg);
                break;
            }
            // Any other kind does nothing.
            default:
                break;
        }
    }
}
