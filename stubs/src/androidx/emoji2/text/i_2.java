// Replacement for a renamed emoji-library interface: loads the emoji metadata and reports to a
// callback.
package androidx.emoji2.text;

import loading.LoadCallback;

/**
 * Loads emoji metadata.
 */
public interface i_2 {
    void l(LoadCallback callback);
}
