package base;

import app.compat.HostActivity;

/**
 * Base of the game's activity; the host activity role, under the name the activity extends.
 */
public abstract class BaseActivity extends HostActivity {

    /** Shows the error text for key to the person. */
    public abstract void showError(String key);

    /** Returns the launch param of that name, or null when there is none. */
    public abstract String getParam(String name);
}
