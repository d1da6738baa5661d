// Replacement for a renamed emoji-library type: the one editable factory that emoji-aware edit
// texts share, and the framework's layout watcher class it looks up.
package emoji;

import android.text.Editable;

/**
 * Makes the editable text of emoji-aware edit texts.
 */
public final class EditableFactory extends Editable.Factory {
    /**
     * Unlike emoji2's factory, this stub keeps Editable.Factory's newEditable, so edits get a
     * plain editable.
     */
    public static final Object lock = new Object();
    public static volatile EditableFactory instance;
    public static Class<?> watcherClass;
}
