// Replacement for a renamed support-library task: reports a failed font request to the font
// callback that a T1 holds (in K).
package font;

import android.provider.FontsContract;

import io.sentry.T1;

/**
 * Delivers a font request failure on the handler's thread.
 */
public final class ErrorRunnable implements Runnable {
    public final int status;
    public final int kind;
    public final T1 callback;

    public ErrorRunnable(int status, int kind, T1 callback) {
        this.status = status;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        ((FontsContract.FontRequestCallback) callback.K).onTypefaceRequestFailed(status);
    }
}
