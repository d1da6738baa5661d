// Replacement for the renamed support-library action mode: the contextual bar's contract, which
// each action mode implements.
package actionmode;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * A contextual action mode started by the support library.
 */
public abstract class ActionModeBase {

    public abstract void setTitle(CharSequence title);

    public abstract void setTitle(int resId);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitle(int resId);

    public abstract void setCustomView(View view);

    public abstract void invalidate();

    public abstract void finish();

    public abstract Menu getMenu();

    public abstract CharSequence getTitle();

    public abstract CharSequence getSubtitle();

    public abstract View getCustomView();

    public abstract MenuInflater getMenuInflater();
}
