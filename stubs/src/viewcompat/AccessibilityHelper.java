// Replacement for the renamed view-compat accessibility calls of the androidx core library.
package viewcompat;

import android.view.View;

public final class AccessibilityHelper {
    private AccessibilityHelper() {}

    public static int getImportantForAccessibility(View view) {
        return view.getImportantForAccessibility();
    }

    public static void setImportantForAccessibility(View view, int mode) {
        view.setImportantForAccessibility(mode);
    }
}
