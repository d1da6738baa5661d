/*
 * Reacts to soft-keyboard changes for an activity, with the behaviour chosen by kind. Kind 13 sets
 * the immersive system-UI flags again when the keyboard closes, since the bars come back with the
 * keyboard. Other kinds do nothing. The return is always Unit, as the callback interface expects.
 */
package listeners;

import android.app.Activity;

import g1.l_2;

import kotlin.Unit;

/**
 * Called with Boolean.TRUE when the soft keyboard opens and Boolean.FALSE when it closes; kind
 * says what follows. Kind 13 sets the activity's immersive flags again once the keyboard closes.
 */
public final class KeyboardListener implements l_2 {
    public final int kind;
    public final Activity activity;

    public KeyboardListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object b(Object visible) {
        switch (kind) {
            case 13:
                // The system bars come back with the keyboard; 5895 hides them again.
                if (!((Boolean) visible)) {
                    // Runs only when the keyboard closes; an opening keyboard is left alone.
                    activity.getWindow().getDecorView().setSystemUiVisibility(5895);
                }
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
