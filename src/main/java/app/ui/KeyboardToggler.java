/*
 * Shows or hides the soft keyboard for the activity when run. Mode 0 toggles the keyboard through
 * the InputMethodManager, and any other mode hides it from the game view's window. If the
 * "input_method" service is not an InputMethodManager, nothing happens.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ps.ferox.mobile.android.FeroxActivity;
import ps.ferox.mobile.android.GameView;

public final class KeyboardToggler implements Runnable {
   public final int mode;
   public final FeroxActivity activity;

   public KeyboardToggler(FeroxActivity activity, int mode) {
      super();
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            int initialState = FeroxActivity.INITIAL_STATE;
            InputMethodManager manager = null;
            Object service = this.activity.getSystemService("input_method");
            if (service instanceof InputMethodManager) {
               manager = (InputMethodManager)service;
            }

            if (manager != null) {
               manager.toggleSoftInput(2, 1);
            }

            return;
         }
         // Every mode other than 0 lands here.
         default: {
            int initialState = FeroxActivity.INITIAL_STATE;
            InputMethodManager manager = null;
            // The GameView is found by resource id, and its window token names the window whose
            // keyboard is hidden.
            View gameView = (GameView)this.activity.findViewById(2131230913);
            Object service = this.activity.getSystemService("input_method");
            if (service instanceof InputMethodManager) {
               manager = (InputMethodManager)service;
            }

            if (manager != null) {
               manager.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
            }
         }
      }
   }
}
