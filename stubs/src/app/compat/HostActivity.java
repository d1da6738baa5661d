// Replacement for the renamed support-library activity that the game's activity builds on.
package app.compat;

import android.app.Activity;

/**
 * Activity base of the game's host activity.
 */
public class HostActivity extends Activity {
}
