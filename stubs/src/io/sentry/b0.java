// Replacement for the renamed executor-service interface of the crash-reporting SDK, with the
// members its implementer in the program (app.holder.DataHolder) provides.
package io.sentry;

import java.util.concurrent.Future;

/**
 * Runs the SDK's background tasks.
 */
public interface b0 {
    /** Shuts the executor down, waiting at most timeoutMillis for running tasks. */
    void g(long timeoutMillis);

    /** Whether the executor has been shut down. */
    boolean isClosed();

    /** Starts the executor's worker ahead of the first task. */
    void m();

    /** Runs the task after delayMillis. */
    Future n(Runnable runnable, long delayMillis);

    /** Runs the task as soon as possible. */
    Future submit(Runnable runnable);
}
