// Replacement for a renamed support-library listener: hides the action-mode view once its fade
// out has ended.
package support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import io.sentry.internal.debugmeta.TaggedDelegate;

/**
 * Ends the action mode's fade: hides its view, closes its popup and forgets the animation.
 */
public final class DismissListener extends AnimatorListenerAdapter {
    public final int kind;
    /** Holds the delegate (DelegateImpl) in second. */
    public final TaggedDelegate owner;

    public DismissListener(int kind, TaggedDelegate owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        DelegateImpl delegate = (DelegateImpl) owner.second;
        delegate.actionModeView.setVisibility(View.GONE);
        if (delegate.actionModePopup != null) {
            delegate.actionModePopup.dismiss();
        }
        if (delegate.fadeAnim != null) {
            delegate.fadeAnim.setListener(null);
            delegate.fadeAnim = null;
        }
        delegate.updateActionModeState();
    }
}
