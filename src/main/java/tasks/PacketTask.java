/*
 * Runs one of three background jobs, chosen by the kind number given at construction, each with
 * its own target type: starting an executor's threads early, writing a settings record to disk, or
 * waiting on a curve decode so its failure is reported. Any other kind does nothing, and the
 * target is cast only inside the matching branch.
 */
package tasks;

import app.holder.DataHolder;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A small task handed to an executor; kind says what it does with target.
 * Kind 11 warms up the error-report executor held by a DataHolder: it starts the executor's
 * worker threads so the first real task does not wait for them.
 * Kind 25 saves the settings record held by a PacketBuffer.
 * Kind 26 waits for a CurveFont's decode task and reports a failure of it, which the executor
 * would otherwise keep unseen in the task's Future.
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
      } else if (this.kind == 25) {
         // The settings record that ItemDefinition.sendSettings built goes to the file "settings"
         // of the disk cache folder, replacing the last one.
         app.render.PacketBuffer record = (app.render.PacketBuffer)this.target;
         io.sentry.android.replay.gestures.c_2 file = app.render.Camera.openFile("settings", app.render.Camera.storage.dir, true);
         // When the file cannot be opened, the record is dropped without any report.
         if (file != null) {
            try {
               file.c(record.data, 0, record.position * -661977895);
               file.a(true);
            } catch (java.io.IOException e) {
               // A write failure is logged first; an error from the second call on the file is
               // swallowed, so the logged error stays the one reported.
               app.render.Game.logError("saving settings", e);
               try {
                  file.a(false);
               } catch (java.io.IOException closeError) {
               }
            }
         }
      } else if (this.kind == 26) {
         // isLoaded drops the future once it is done; then there is nothing left to wait for.
         java.util.concurrent.Future load = ((app.render.CurveFont)this.target).loadTask;
         if (load != null) {
            try {
               // Blocks this executor thread until the decode ends; a normal result is discarded.
               load.get();
            } catch (java.util.concurrent.ExecutionException e) {
               osrs.Client.errorReporter.report("failed decoding curves " + ((app.render.CurveFont)this.target).id, e);
            } catch (InterruptedException e) {
               // Restores the interrupt flag so the executor thread can still see it after the
               // wait is cut short.
               Thread.currentThread().interrupt();
            }
         }
      }
   }
}
