package ui;

import game.MouseSnapshot;

import osrs.Client;

/**
 * What a widget tree is told of when a group opens, moves or the screen changes size: RESIZE runs
 * the widgets' onResize scripts and UPDATE their onUpdate scripts. It also keeps what the widget
 * walk tells the rest of the client: a click taken by a widget, and the transmit counters.
 */
public enum WidgetEvent {
    RESIZE,
    UPDATE;

    /** The changes the widgets' transmit listeners watch, counted as they happen. */
    public static final class Transmits {
        /** Changed var, inv and stat ids, in 32-slot rings indexed by the low 5 bits of the counts. */
        public final int[] varIds = new int[32];
        public final int[] invIds = new int[32];
        public final int[] statIds = new int[32];
        public int varCount;
        public int invCount;
        public int statCount;
        /** The cycle of the last chat, friend, clan, stock, misc, clan settings, clan channel and trade change. */
        public int chatCycle;
        public int friendCycle;
        public int clanCycle;
        public int stockCycle;
        public int miscCycle;
        public int clanSettingsCycle;
        public int clanChannelCycle;
        public int tradeCycle;
        /** The current cycle, which listeners remember as the last one they saw. */
        public int cycle;

        /** Records a changed var id. */
        public void varChanged(int id) {
            varIds[varCount++ & 0x1f] = id;
        }

        public void invChanged(int id) {
            invIds[invCount++ & 0x1f] = id;
        }

        public void statChanged(int id) {
            statIds[statCount++ & 0x1f] = id;
        }
    }

    private static final Transmits TRANSMITS = new Transmits();

    /** Set when a widget took this frame's click, so the scene under it does not get it. */
    public static boolean clickConsumed;

    /** Where the game view was last pressed, relative to its corner. */
    public static int viewportX = -1;
    public static int viewportY = -1;

    /** Returns the transmit counters, with cycle set to the client's cycle. */
    public static Transmits transmits() {
        TRANSMITS.cycle = Client.cycle;
        return TRANSMITS;
    }

    /** Marks this frame's click as taken by a widget. */
    public static void consumeClick() {
        clickConsumed = true;
    }

    /** Records a press on the game view at mouseX, mouseY, the view's corner being left, top. */
    public static void viewportClick(int mouseX, int mouseY, int left, int top) {
        viewportX = mouseX - left;
        viewportY = mouseY - top;
    }
}
