// Replacement for a renamed emoji-library type: watches an edit text and drops emoji spans whose
// text an edit has changed.
package emoji;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiSpan;

/**
 * Keeps emoji spans of an edit text in step with its text.
 */
public final class EmojiWatcher implements TextWatcher {
    public final EditText editText;

    public EmojiWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // Spans are checked once the change is made, in onTextChanged.
    }

    /** Removes the emoji spans that overlap the changed range. */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // emoji2's text watcher runs EmojiCompat over the changed range to add emoji spans; this
        // stub adds none and only removes overlapping ones.
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        for (EmojiSpan span : spannable.getSpans(start, start + count, EmojiSpan.class)) {
            int spanStart = spannable.getSpanStart(span);
            int spanEnd = spannable.getSpanEnd(span);
            if (spanStart < start + count && spanEnd > start) {
                spannable.removeSpan(span);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // onTextChanged has already handled the change.
    }
}
