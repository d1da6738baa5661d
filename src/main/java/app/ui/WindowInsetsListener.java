/*
 * Copies the system window insets into the GameView's four inset fields on every dispatch, then
 * returns the same insets object.
 */
package app.ui;

import android.view.View;
import android.view.WindowInsets;

import ps.ferox.mobile.android.GameView;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
   public final GameView view;

   public WindowInsetsListener(GameView view) {
      super();
      this.view = view;
   }

   @Override
   public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
      boolean ready = GameView.ready;
      GameView gameView = this.view;
      gameView.topInset = insets.getSystemWindowInsetTop();
      gameView.leftInset = insets.getSystemWindowInsetLeft();
      gameView.rightInset = insets.getSystemWindowInsetRight();
      gameView.bottomInset = insets.getSystemWindowInsetBottom();
      return insets;
   }
}
