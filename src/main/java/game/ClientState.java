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

}
