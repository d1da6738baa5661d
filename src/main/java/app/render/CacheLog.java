/*
 * Fills each "{}" placeholder of a cache warning with the next argument, left to right, and sends
 * warnings and resize notices to the Android log under the tag "Cache".
 */
package app.render;

import android.util.Log;

/**
 * Writes the caches' reports to the log: thrashing warnings and capacity changes.
 */
public final class CacheLog {

    /** Logs a warning; each "{}" in the message takes the next argument. */
    public void warn(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            // Placeholders are matched in order: warn("a {} b {}", 1) gives "a 1 b {}". An
            // argument after the last placeholder is dropped, because indexOf returns -1 and the
            // loop stops.
            int at = message.indexOf("{}", from);
            if (at == -1) {
                break;
            }
            text.append(message, from, at).append(arg);
            from = at + 2;
        }
        text.append(message.substring(from));
        Log.w("Cache", text.toString());
    }

    /** Logs that the named cache now holds up to capacity entries. */
    public void resized(String name, int capacity) {
        Log.i("Cache", "cache " + name + " resized to " + capacity);
    }
}
