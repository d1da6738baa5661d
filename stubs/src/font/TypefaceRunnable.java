// Replacement for a renamed support-library task: hands a loaded typeface to the font callback that
// a T1 holds (in K).
package font;

import android.graphics.Typeface;
import android.provider.FontsContract;

import io.sentry.T1;

/**
 * Delivers a typeface on the handler's thread.
 */
public final class TypefaceRunnable implements Runnable {
    public final T1 callback;
    public final int kind;
    public final Typeface typeface;

    public TypefaceRunnable(T1 callback, int kind, Typeface typeface) {
        this.callback = callback;
        this.kind = kind;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        ((FontsContract.FontRequestCallback) callback.K).onTypefaceRetrieved(typeface);
    }
}
