/*
 * Static holder for a shared IntrusiveList named executor and a lock field, both set in the static
 * block.
 */
package app.map.region;

import app.render.IntrusiveList;

public abstract class Worker extends Thread {
    public static final Object lock;

    static {
        executor = new IntrusiveList();
        lock = null;
        new IntrusiveList();
    }

    public static final IntrusiveList executor;
}
