// Replacement for the renamed font-loading callback of the androidx core library.
package net;

import android.graphics.Typeface;

/**
 * Told when a requested font is ready or could not be had.
 */
public interface FontCallback {
    /**
     * Failure reason: the font resource was not found.
     */
    int NOT_FOUND = -3;

    void onFontRetrieved(Typeface typeface);

    void onFontRetrievalFailed(int reason);
}
