/*
 * Pushes a progress value and message into the activity's progress bar and label when run. Both
 * views are hidden once the state is FINISHED or FAILED. Objects.equals accepts a null state, and
 * a null state leaves the views visible.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Objects;

import app.compat.HostActivity;
import app.render.DataType;

import ps.ferox.mobile.android.FeroxActivity;

public final class ProgressUpdater implements Runnable {
   public final FeroxActivity activity;
   public final int progress;
   public final String message;
   public final DataType state;

   public ProgressUpdater(FeroxActivity activity, int progress, String message, DataType state) {
      super();
      this.activity = activity;
      this.progress = progress;
      this.message = message;
      this.state = state;
   }

   @Override
   public final void run() {
      int initialState = FeroxActivity.INITIAL_STATE;
      HostActivity host = this.activity;
      ProgressBar bar = (ProgressBar)host.findViewById(2131230933);
      TextView label = (TextView)host.findViewById(2131230934);
      // The progress and text are written before the end-state check, so a final message is set
      // even on views that are about to be hidden.
      bar.setProgress(this.progress);
      label.setText(this.message);
      DataType current = this.state;
      // The progress views are hidden once one of the two end states is reached
      if (Objects.equals(current, DataType.FINISHED) || Objects.equals(current, DataType.FAILED)) {
         bar.setVisibility(4);
         label.setVisibility(4);
      }
   }
}
