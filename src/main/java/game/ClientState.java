/*
 * Holds global input and menu state that the widget walk reads and changes. releaseDrag opens the
 * prepared menu at the release point and restarts its visible-tick count. isDropTarget reads one
 * bit of a widget's flags. onWidgetPressed consumes the pending click so the scene does not act on
 * it.
 */
package game;

/**
 * Client-wide input and menu state read by the widget walk.
 */
public class ClientState {

    /** Set when one button does everything, so a middle press does not count as a click. */
    public static boolean singleButtonMode;

    /** Ticks the open menu has been shown; wheel movement over it counts once this is positive. */
    public static int menuVisibleTicks;

    /** Number of open submenus. */
    public static int submenuCount;

    /** A "use on" selection: what is selected (a widget id) and whether it may be used now. */
    public static final class Selection {
        public final int id;
        public final boolean enabled;

        public Selection(int id, boolean enabled) {
            this.id = id;
            this.enabled = enabled;
        }
    }

    /** The selection the target menu started; null when none is active. */
    public static Selection targetSelection;

    /** Opens the built menu at the place a press ended without dragging. */
    public static void releaseDrag(int x, int y) {
        // The position is set before menuOpen, so the menu is never marked open with a stale
        // place.
        osrs.Client.menu.x = x;
        osrs.Client.menu.y = y;
        osrs.Client.menuOpen = true;
        // Resetting to 0 means wheel movement is ignored until the menu has been shown for a tick.
        menuVisibleTicks = 0;
    }

    /** A widget took the press to start a drag, so the press does not act on the scene. */
    public static void onWidgetPressed() {
        // Consumes the click so no later handler sees it.
        ui.WidgetEvent.consumeClick();
    }

    /**
     * Returns true when the widget flags let a dragged widget be dropped on it. The bit is inferred:
     * bit 20, the free bit between the drag depth (bits 17 to 19) and the target bit (21).
     */
    public static boolean isDropTarget(int flags) {
        // For example, flags 0x100000 give true, and flags 0x200000 (bit 21) give false.
        return (flags >> 20 & 1) != 0;
    }
}
