/*
 * Runs the client on one thread. startUp sizes the canvas, wires the mouse and key handlers into
 * an InputBridge and registers the shell as activeClient. init runs next, then the loop runs: it
 * does as many doCycle ticks as the limiter reports, rebuilds the canvas if resized was set,
 * draws, counts the frame and presents it. Static fields such as killed, killTime, activeClient
 * and the canvas size are shared with other code. destroy detaches input and ends the loop, and it
 * runs however run exits.
 */
package osrs;

import java.util.ArrayList;

import app.display.ScreenSize;

import app.render.CharFilter;
import app.render.ClientStateListener;
import app.render.ErrorHandler;
import app.render.FrameBuffer;
import app.render.FrameLimiter;
import app.render.IndexedPair;
import app.render.KeyInputHandler;

import engine.InputBridge;
import engine.MouseHandler;

/**
 * The client's shell: it owns the input bridge, the frame loop and the client's life cycle.
 */
public abstract class GameShell implements Runnable {

    /** The shell that the launcher started; one runs per process. */
    public static GameShell instance;
    /** The shell whose input bridge takes GameView's events; set once start-up has built it. */
    public static GameShell activeClient;
    /** Set once the shell has shut down. */
    public static boolean killed;
    /** When a stop was asked for; 0 while none is. The frame loop ends once it is set. */
    public static long killTime;
    /** Size of the client area that start-up draws into. */
    public static int canvasWidth;
    public static int canvasHeight;
    /** Repeated launches seen while a shell was already running. */
    public static int loadAttempts;

    /** Where GameView delivers mouse and key events; null until start-up has run. */
    public InputBridge input;
    /** The frame the client draws into; present() hands it to the view. */
    public FrameBuffer canvas;
    /** The client area in client pixels, as GameView measured it; set by the launcher. */
    public ScreenSize viewportSize;
    /** Set when the client area changed; the loop then rebuilds the canvas before its next frame. */
    public volatile boolean resized;
    /** Paces the loop at 20 ms ticks. */
    public final FrameLimiter limiter = new FrameLimiter();

    /** The client's own start-up, run on the loop thread before the first tick. */
    protected abstract void init();

    /** One 20 ms tick of the client. */
    protected abstract void doCycle();

    /** Draws the current frame into the canvas. */
    protected abstract void draw();

    /** Shows the error text for key to the person (js5connect, crash...). */
    public abstract void showError(String key);

    /**
     * The shell thread: builds the canvas and the input chain, then ticks and draws until a stop
     * is asked for, and shuts down. A failure shows the "crash" error.
     */
    @Override
    public final void run() {
        // Installed before start-up, so the error rethrown from the catch block reaches
        // ErrorHandler.
        Thread.currentThread().setUncaughtExceptionHandler(new ErrorHandler());
        try {
            startUp();
            init();
            // Checked once per pass, so a stop takes effect only after the current frame has been
            // presented.
            while (!killed && killTime == 0L) {
                // With a count of 0 no tick runs, but a frame is still drawn and presented.
                int ticks = limiter.syncFrames();
                for (int i = 0; i < ticks; i++) {
                    doCycle();
                }
                if (resized) {
                    // Cleared before the rebuild, so a change that arrives during it sets the flag
                    // again and causes another rebuild on the next pass.
                    resized = false;
                    canvas = new FrameBuffer(canvasWidth, canvasHeight, true);
                    // Client.renderContext must follow the new canvas; otherwise drawing would
                    // still go to the old one.
                    Client.renderContext = canvas;
                    refreshScreenSize();
                }
                draw();
                // Counted after drawing and before presenting, with the wall-clock time in
                // milliseconds.
                FpsCounter.frameDrawn(System.currentTimeMillis());
                canvas.present();
            }
        } catch (RuntimeException | Error e) {
            // The person is told; the thread's handler (ErrorHandler) still logs the failure.
            showError("crash");
            // Rethrown after the message so the failure still ends the thread; the finally block
            // still runs destroy.
            throw e;
        } finally {
            destroy();
        }
    }

    /** Builds the canvas and attaches the mouse and key handlers; after it GameView's events arrive. */
    public final void startUp() {
        // The canvas matches the client area, so GameView's touch scaling maps onto its pixels.
        if (viewportSize != null) {
            // Without a measured size, the static canvasWidth and canvasHeight are used as they
            // already stand.
            canvasWidth = viewportSize.width;
            canvasHeight = viewportSize.height;
        }
        canvas = new FrameBuffer(canvasWidth, canvasHeight, true);
        Client.renderContext = canvas;
        MouseHandler mouse = new MouseHandler();
        MouseHandler.instance = mouse;
        ClientStateListener keys = new ClientStateListener();
        keys.allowedKeys = new boolean[112];
        // Two queues: listeners is the live one, and pendingListeners is the spare that pollKeys
        // swaps in.
        keys.listeners = new ArrayList();
        keys.pendingListeners = new ArrayList();
        InputBridge bridge = new InputBridge();
        KeyInputHandler keyHandler = new KeyInputHandler();
        keyHandler.entries = keys;
        keyHandler.inputSource = bridge;
        bridge.mouseListener = mouse;
        bridge.motionListener = mouse;
        bridge.keyListener = keyHandler;
        // input and activeClient are set only after the chain is fully wired. refreshScreenSize
        // below reads activeClient, so it must come after this.
        input = bridge;
        activeClient = this;
        refreshScreenSize();
    }

    /** Takes the size of the active shell's canvas as the screen size that layouts centre on. */
    public static void refreshScreenSize() {
        // Read once into a local, so a concurrent destroy that nulls activeClient cannot break the
        // null check and use that follow.
        GameShell shell = activeClient;
        if (shell != null && shell.canvas != null) {
            Viewport.width = shell.canvas.width;
            Viewport.height = shell.canvas.height;
        }
    }

    /**
     * Hands the key events queued since the last tick to the key state's filters, oldest first:
     * presses to acceptsValue, releases to acceptsCode and characters to acceptsChar.
     */
    public final void pollKeys() {
        InputBridge bridge = input;
        // Null before startUp and after destroy, so polling then does nothing.
        if (bridge == null) {
            return;
        }
        ClientStateListener keys = (ClientStateListener) ((KeyInputHandler) bridge.keyListener).entries;
        ArrayList events;
        synchronized (keys) {
            // Swap the queues so the UI thread fills the empty one meanwhile.
            events = keys.listeners;
            keys.listeners = keys.pendingListeners;
            keys.pendingListeners = events;
            ++keys.state;
        }
        CharFilter[] filters = keys.filters;
        // Every event goes to each filter in array order. For example, the pair (1, 65) calls
        // acceptsValue(65) on every filter. Events whose first value is not 1, 2 or 3 are skipped.
        for (int i = 0; i < events.size(); i++) {
            IndexedPair event = (IndexedPair) events.get(i);
            // With no filters, the queued events are dropped.
            if (filters != null) {
                for (CharFilter filter : filters) {
                    if (event.first == 1) {
                        filter.acceptsValue(event.second);
                    } else if (event.first == 2) {
                        filter.acceptsCode(event.second);
                    } else if (event.first == 3) {
                        filter.acceptsChar((char) event.second);
                    }
                }
            }
        }
        // Emptied so the list is clean when the next swap makes it the live queue again.
        events.clear();
    }

    /** Takes the new size of the client area; the loop draws at it from the next frame. */
    public final void onViewportChanged() {
        // viewportSize must be set before this call. Only the size is recorded here; the loop
        // thread rebuilds the canvas.
        canvasWidth = viewportSize.width;
        canvasHeight = viewportSize.height;
        resized = true;
    }

    /** Shuts the shell down once: input is detached, so GameView stops delivering events. */
    public final synchronized void destroy() {
        // Being synchronized with this flag makes repeated calls, such as the one from run's
        // finally block, into no-ops.
        if (killed) {
            return;
        }
        killed = true;
        // The active client is cleared only if it still points here, so another shell's
        // registration is kept.
        if (activeClient == this) {
            activeClient = null;
        }
        input = null;
        MouseHandler.instance = null;
    }
}
