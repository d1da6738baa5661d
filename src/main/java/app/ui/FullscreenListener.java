/*
 * Listens for system UI visibility changes on the activity. On every change it ignores the
 * reported visibility and writes one fixed flag value back to the window's decor view.
 */
package app.ui;

import android.view.View;

import ps.ferox.mobile.android.FeroxActivity;

public final class FullscreenListener implements View.OnSystemUiVisibilityChangeListener {
   public final FeroxActivity activity;

   public FullscreenListener(FeroxActivity activity) {
      super();
      this.activity = activity;
   }

   // Re-applies the immersive sticky fullscreen flags whenever the system UI changes
   @Override
   public final void onSystemUiVisibilityChange(int visibility) {
      int initialState = FeroxActivity.INITIAL_STATE;
      this.activity.getWindow().getDecorView().setSystemUiVisibility(5895);
   }
}
