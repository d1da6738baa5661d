/*
 * Receives an object, casts it to f0.a_2, and publishes its field a as Client.result while holding
 * Client.resultLock.
 */
package client;

import osrs.Client;

public final class ResultListener implements g1.l_2 {
    @Override
    public final Object b(Object obj) {
        f0.a_2 it = (f0.a_2) obj;
        Object lock = Client.resultLock;
        synchronized (lock) {
            Client.result = it.a;
            // The write and notifyAll happen under the same lock, so threads waiting on
            // Client.resultLock wake only after the new result is stored.
            lock.notifyAll();
        }
        return null;
    }
}
