/*
 * Tracks the one widget that owns keyboard input; moving focus first turns off the old widget's
 * editor, and focus never turns on the new widget's editor.
 */
package ui;

import app.render.TextEditor;
import app.render.Widget;

/**
 * Which text widget has the keyboard. Focusing one takes focus from the one before.
 */
public final class TextFocus {

    /** The focused text widget, or null. */
    public Widget widget;

    /** Makes target the focused widget; the previous one's editor loses focus. */
    public void focus(Widget target) {
        // Focusing the same widget again leaves its editor focused; focus(null) clears the focus.
        if (widget != null && widget != target) {
            clear();
        }
        widget = target;
    }

    /** Takes focus from the focused widget's editor, if any, and forgets the widget. */
    public void clear() {
        if (widget != null) {
            TextEditor editor = widget.getEditor();
            if (editor != null) {
                editor.setFocused(false);
            }
            widget = null;
        }
    }

}
