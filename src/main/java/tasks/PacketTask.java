package tasks;

import app.holder.DataHolder;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A small task handed to an executor; kind says what it does with target.
 * Kind 11 warms up the error-report executor held by a DataHolder: it starts the executor's
 * worker threads so the first real task does not wait for them.
 */
public final class PacketTask implements Runnable {
   public final int kind;
   public final Object target;

   public PacketTask(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void run() {
      if (this.kind == 11) {
         ((ScheduledThreadPoolExecutor)((DataHolder)this.target).store).prestartAllCoreThreads();
      }
   }
}
