// Replacement for a renamed logging helper of the crash-reporting SDK's Android part: writes an
// error with its cause to the Android log.
package io.sentry.android.core;

import android.util.Log;

/**
 * Android log calls.
 */
public final class E_2 {
    private E_2() {
    }

    /** Logs message and throwable at error level under tag. */
    public static void d(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
