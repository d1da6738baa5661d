// Replacement for a renamed class of the crash-reporting SDK's Android part. The program only
// names it as the type of a value it stores (app.holder.DataHolder) and calls nothing on it.
package io.sentry.android.core;

/**
 * A source object handed to DataHolder.
 */
public class y_2 {
}
