// Replacement for a renamed support-library helper holding the device's API level.
package graphics;

import android.os.Build;

/**
 * The device's API level.
 */
public final class ApiLevels {
    public static final int current = Build.VERSION.SDK_INT;

    private ApiLevels() {
    }
}
