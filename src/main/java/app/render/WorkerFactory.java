/*
 * Names each thread "worker-" plus the kind and a running count, and marks it as a daemon before
 * handing it to the pool.
 */
package app.render;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the daemon worker threads of the client's thread pools, numbered from 1 per factory.
 */
public final class WorkerFactory implements ThreadFactory {

    /** Which pool the threads serve: 0 for the music player's, 1 for the shared workers. */
    public final int kind;
    /**
     * Atomic, so pool threads that call newThread at the same moment still get distinct numbers;
     * kind 1 gives worker-1-1, worker-1-2 and so on.
     */
    public final AtomicInteger threadIndex = new AtomicInteger(1);

    public WorkerFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "worker-" + kind + "-" + threadIndex.getAndIncrement());
        // Daemon threads do not keep the process alive at exit.
        thread.setDaemon(true);
        return thread;
    }
}
