// Replacement for the renamed window-insets wrapper of the androidx core library.
package I;

import android.view.WindowInsets;

/**
 * Wraps the platform's WindowInsets.
 */
public final class x0_2 {
    public final Impl a;

    public x0_2(WindowInsets insets) {
        this.a = new Impl(insets);
    }

    /** Top system-window inset, in pixels. */
    public int d() {
        return a.insets.getSystemWindowInsetTop();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof x0_2 && a.insets.equals(((x0_2) other).a.insets);
    }

    @Override
    public int hashCode() {
        return a.insets.hashCode();
    }

    /** Holds the platform insets. */
    public static final class Impl {
        public final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** Whether the insets have been consumed. */
        public boolean m() {
            return insets.isConsumed();
        }
    }
}
