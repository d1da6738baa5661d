package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import ps.ferox.mobile.android.GameView;

public final class KeyDeleteInputConnection extends BaseInputConnection {
   // Deletions from the soft keyboard reach the game as DEL key down/up events
   @Override
   public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
      GameView.translateKey(new KeyEvent(0, 67));
      GameView.translateKey(new KeyEvent(1, 67));
      return super.deleteSurroundingText(beforeLength, afterLength);
   }

   public KeyDeleteInputConnection(View view, boolean fullEditor) {
      super(view, fullEditor);
   }
}
