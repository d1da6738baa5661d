// Replacement for the renamed future of the crash-reporting SDK that stands for a task the
// executor rejected: the task never runs, so the future is already cancelled.
package io.sentry;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The result of a task that was never scheduled: done, cancelled, and without a value.
 */
public final class V1_2 implements Future {

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Already cancelled, so this call changes nothing.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return true;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() {
        throw new CancellationException();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) {
        throw new CancellationException();
    }
}
