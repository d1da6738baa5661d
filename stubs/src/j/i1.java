// Replacement for the renamed menu-item click listener of the androidx appcompat toolbar: only the
// path to the toolbar's menu providers that io.sentry.T1 reads.
package j;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes a toolbar's menu item clicks on; K is the toolbar.
 */
public class i1 {
    public final Toolbar K = new Toolbar();

    /** The toolbar: t0 keeps the providers of its menu items. */
    public static class Toolbar {
        public final MenuHost t0 = new MenuHost();
    }

    /** The providers told of item clicks, in M. */
    public static class MenuHost {
        public final CopyOnWriteArrayList<Object> M = new CopyOnWriteArrayList<>();
    }
}
