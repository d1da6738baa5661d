// Replacement for a renamed support-library helper: the text view a wrapper of kind 11 serves.
// The program only stores it.
package textview;

import android.widget.TextView;

/**
 * Holds the text view it helps.
 */
public final class TextViewHelper {
    public final TextView textView;

    public TextViewHelper(TextView textView) {
        this.textView = textView;
    }
}
