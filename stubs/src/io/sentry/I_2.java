// Replacement for the renamed thread factory of the crash-reporting SDK's executor.
package io.sentry;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the executor's worker threads. They are daemon threads, so pending error reports never
 * keep the process alive; each gets a numbered name.
 */
public final class I_2 implements ThreadFactory {
    public final int kind;
    private int count;

    public I_2(int kind) {
        this.kind = kind;
    }

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "SentryExecutor-" + count++);
        thread.setDaemon(true);
        return thread;
    }
}
