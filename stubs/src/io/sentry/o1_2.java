// Replacement for the renamed breadcrumb-queue factory of the crash-reporting SDK.
package io.sentry;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

/**
 * A thread-safe queue of at most max elements; adding to a full queue drops its oldest element.
 * With max 0 or less it keeps nothing.
 */
public final class o1_2 extends AbstractQueue {
    private final ArrayDeque elements = new ArrayDeque();
    private final int max;

    private o1_2(int max) {
        this.max = max;
    }

    public static Queue a(int max) {
        return new o1_2(max);
    }

    @Override
    public synchronized boolean offer(Object element) {
        if (element == null) {
            throw new NullPointerException();
        }
        if (max <= 0) {
            return true;
        }
        if (elements.size() == max) {
            elements.poll();
        }
        elements.add(element);
        return true;
    }

    @Override
    public synchronized Object poll() {
        return elements.poll();
    }

    @Override
    public synchronized Object peek() {
        return elements.peek();
    }

    @Override
    public synchronized int size() {
        return elements.size();
    }

    /**
     * Iterates over a snapshot, so other threads may add while it runs.
     */
    @Override
    public synchronized Iterator iterator() {
        return new ArrayList(elements).iterator();
    }
}
