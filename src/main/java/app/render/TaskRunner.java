/*
 * Runs a background worker for cache I/O. enqueue pushes write requests onto a shared queue and
 * wakes the worker through Game.notifyTaskThread. run takes entries off the queue: mode 0 writes
 * data to its store, and mode 1 reads a sector and posts the entry to resultQueue. activeCount,
 * guarded by monitor, is an idle countdown: it is reset after each processed entry, lowered on
 * each empty poll, and the worker exits once it reaches 1 or less. requestQueue serves as the lock
 * for both queues.
 */
package app.render;

public final class TaskRunner implements Runnable {
   public static final IntrusiveList requestQueue = new IntrusiveList();
   public static final Object monitor = new Object();
   public static final IntrusiveList resultQueue = new IntrusiveList();
   public static int activeCount = 0;

   /**
    * If a worker is active, sets the countdown to 1 so the worker returns at its next check, then
    * waits for its notifyAll. An interrupt ends the wait silently. Both queues are then cleared,
    * so any pending request is dropped.
    */
   public static void waitForIdle() {
      synchronized(monitor) {
         if (activeCount != 0) {
            activeCount = 1;

            try {
               monitor.wait();
            } catch (InterruptedException e) {
            }
         }
      }

      synchronized(requestQueue) {
         requestQueue.clear();
         resultQueue.clear();
      }
   }

   public static void enqueue(int id, byte[] data, CacheIndex store) {
      ObjectEntry entry = new ObjectEntry();
      entry.mode = 0;
      entry.id = (long)id;
      entry.data = data;
      entry.index = store;
      synchronized(requestQueue) {
         requestQueue.addFirst(entry);
      }

      Game.notifyTaskThread();
   }

   /**
    * Looks for a pending mode-0 write with the same id and the same store object, and delivers its
    * bytes without touching disk. If none matches, the sector is read from the store. The callback
    * receives a final argument of true either way.
    */
   public static void deliverCached(int id, CacheIndex path, CacheGroup callback) {
      byte[] data;
      synchronized(requestQueue) {
         ObjectEntry found;
         found = (ObjectEntry)requestQueue.removeFirst();

         while(true) {
            if (found == null) {
               data = null;
               break;
            }

            // The store is compared by reference, so a different CacheIndex over the same data
            // does not match.
            if ((long)id == found.id && found.index == path && found.mode == 0) {
               data = found.data;
               break;
            }

            found = (ObjectEntry)requestQueue.removeLast();
         }
      }

      if (data != null) {
         callback.receive(path, id, data, true);
      } else {
         data = path.readSector(id);
         callback.receive(path, id, data, true);
      }

   }

   public final void run() {
      ObjectEntry entry = null;
      try {
         while(true) {
            synchronized(requestQueue) {
               entry = (ObjectEntry)requestQueue.removeFirst();
            }

            if (entry != null) {
               int mode = entry.mode;
               if (mode == 0) {
                  CacheIndex store = entry.index;
                  int id = (int)entry.id;
                  byte[] data = entry.data;
                  // The store writes the whole array; the entry is unlinked only after the write
                  // finishes.
                  store.writeData(data, id, data.length);
                  synchronized(requestQueue) {
                     entry.unlink();
                  }
               } else if (mode == 1) {
                  entry.data = entry.index.readSector((int)entry.id);
                  synchronized(requestQueue) {
                     resultQueue.addFirst(entry);
                  }
               }

               synchronized(monitor) {
                  // A countdown of 1, set by waitForIdle, makes the worker exit immediately after
                  // this entry.
                  if (activeCount <= 1) {
                     activeCount = 0;
                     monitor.notifyAll();
                     return;
                  }

                  // 600 polls of 100 ms each give about 60 seconds without requests before the
                  // worker exits.
                  activeCount = 600;
                  continue;
               }
            }

            FrameLimiter.sleepMillis(100L);
            synchronized(monitor) {
               int remaining = activeCount;
               if (remaining <= 1) {
                  activeCount = 0;
                  monitor.notifyAll();
                  return;
               }

               --remaining;
               activeCount = remaining;
            }
         }
      } catch (Exception e) {
         // Any exception is logged and the worker thread ends, dropping the request that failed
         // and letting waitForIdle return and the next request start a new worker.
         Game.logError((String)null, e);
         synchronized(requestQueue) {
            if (entry != null) {
               entry.unlink();
            }
         }

         synchronized(monitor) {
            activeCount = 0;
            monitor.notifyAll();
         }
      }
   }
}
