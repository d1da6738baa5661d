/*
 * Supplies threads for an executor; because they are daemon threads, they do not keep the JVM
 * running once the other threads end.
 */
package app.map.region;

import java.util.concurrent.ThreadFactory;

/**
 * Creates daemon threads named "Map Loader".
 */
public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread mapLoader = new Thread(runnable, "Map Loader");
        mapLoader.setDaemon(true);
        return mapLoader;
    }
}
