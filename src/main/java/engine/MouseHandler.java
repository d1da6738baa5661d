package engine;

import java.util.EventListener;

import events.PointerEvent;

import osrs.Client;

/**
 * Takes GameView's mouse events on the UI thread and keeps the pointer in static volatile fields;
 * once per tick GameStateListener.poll copies them into the snapshot that the title screen and the
 * menus read.
 */
public final class MouseHandler implements EventListener {

    /**
     * Until this is set, both handlers only count nesting and change no pointer state.
     */
    public static MouseHandler instance;
    /** Ticks since the last mouse event. */
    public static volatile int idleCycles;
    /** Pointer position; -1 while the pointer is outside the client. */
    public static volatile int mouseX = -1;
    public static volatile int mouseY = -1;
    public static volatile long lastMoveTime = -1L;
    /** The button held down: 1 left, 2 right, 4 middle, 0 none. */
    public static volatile int currentButton;
    /** The last press not yet taken by a tick, with its place and time; pressButton 0 means none. */
    public static volatile int pressButton;
    public static volatile int pressX;
    public static volatile int pressY;
    public static volatile long pressTime;
    /** Set by a release. */
    public static volatile boolean releasePending;
    /** Pointer position at the previous tick, kept by GameStateListener.poll. */
    public static int previousX = -1;
    public static int previousY = -1;
    /** Set by GameView when a release ends a camera drag or a pinch. */
    public static boolean dragEnded;
    /** Nested entries under this handler's lock. */
    public int depth;

    /** Records a press: its button, place and time. */
    public final synchronized void handlePress(PointerEvent event) {
        // On the outermost entry only, this dereferences the active client's canvas, so a null
        // client or canvas throws before any state changes.
        if (depth == 0) {
            Client.activeClient.canvas.getClass();
        }
        // The finally block restores depth even if recording throws.
        ++depth;
        try {
            if (instance != null) {
                idleCycles = 0;
                Client.onMouseInput();
                // Place and time are written before pressButton, so a reader that sees a new
                // pressButton also sees where and when the press happened.
                pressX = event.x;
                pressY = event.y;
                pressTime = event.time;
                // Meta or button 2 gives 4, alt or button 3 gives 2, anything else 1.
                int button;
                // This maps AWT button numbers to the held-button code: the middle button (2)
                // becomes 4, the right button (3) becomes 2.
                if (event.metaDown || event.button == 2) {
                    button = 4;
                } else if (event.altDown || event.button == 3) {
                    button = 2;
                } else {
                    button = 1;
                }
                pressButton = button;
                // Also recorded as held; this handler never clears it.
                currentButton = button;
            }
        } finally {
            --depth;
        }
    }

    /** Records the pointer's new position and the time of the move. */
    public final synchronized void handleMove(PointerEvent event) {
        if (depth == 0) {
            Client.activeClient.canvas.getClass();
        }
        ++depth;
        try {
            if (instance != null) {
                idleCycles = 0;
                Client.onMouseInput();
                // A move only updates position and time and leaves the button fields alone.
                mouseX = event.x;
                mouseY = event.y;
                lastMoveTime = event.time;
            }
        } finally {
            --depth;
        }
    }
}
