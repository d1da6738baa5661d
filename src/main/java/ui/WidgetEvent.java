/*
 * Names the two script passes run over a widget tree and holds static state that the widget walk
 * shares with the rest of the client: a single Transmits instance of change counters and cycles,
 * and the pointer point the scene uses for picking. transmits returns that same instance on every
 * call, after copying the client's cycle into it.
 */
package ui;

import app.render.Game;

import osrs.Client;

/**
 * What a widget tree is told of when a group opens, moves or the screen changes size: RESIZE runs
 * the widgets' onResize scripts and UPDATE their onUpdate scripts. It also carries what the widget
 * walk tells the rest of the client: the scene's pick point and the transmit counters.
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
        /**
         * A count keeps growing past 32: varCount 33 points at slot 1, so a ring holds only the
         * last 32 changed ids.
         */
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
    }

    private static final Transmits TRANSMITS = new Transmits();

    /** Returns the transmit counters, with cycle set to the client's cycle. */
    public static Transmits transmits() {
        TRANSMITS.cycle = Client.cycle;
        return TRANSMITS;
    }

    /** A widget on top took the pointer, so the scene under it is not picked this frame. */
    public static void consumeClick() {
        Game.mouseInViewport = false;
    }

    /**
     * The pointer is over the game view at mouseX, mouseY, the view's corner being left, top: the
     * scene picks what lies under that point while it is drawn.
     */
    public static void viewportClick(int mouseX, int mouseY, int left, int top) {
        // Converts to view coordinates: a pointer at 300, 200 over a view whose corner is at 4, 4
        // gives 296, 196.
        Game.mouseX = mouseX - left;
        Game.mouseY = mouseY - top;
        Game.mouseInViewport = true;
    }
}
