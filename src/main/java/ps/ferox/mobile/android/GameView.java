/*
 * Turns touches, gestures and key presses on the game's view into AWT-style mouse and key events
 * for Client.activeClient. Screen positions are divided by scaleFactorX and scaleFactorY, which
 * onSizeChanged derives along with the client area before passing a Viewport to
 * onSizeChangedListener. onTouch feeds each event to the scale detector, then the gesture
 * detector, whose onDown, onLongPress and onScroll send presses and moves; onTouch itself sends
 * the release and ends drags. The static movingCamera flag and the longPressed and scaling fields
 * carry gesture state between these callbacks.
 */
package ps.ferox.mobile.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.ui.KeyDeleteInputConnection;
import app.ui.ScaleListener;
import app.ui.Viewport;
import app.ui.WindowInsetsListener;

import engine.InputBridge;
import app.render.KeyInputHandler;
import engine.MouseHandler;

import events.InputEvent;
import events.PointerEvent;

import g1.l_2;

import kotlin.Unit;

import osrs.Client;
import osrs.GameShell;

import widget.InputView;

public final class GameView extends InputView implements View.OnTouchListener, View.OnKeyListener,
        GestureDetector.OnGestureListener {
    /**
     * Set by onScroll, cleared by onDown and on finger up, where a true value first ends the drag
     * in MouseHandler; being static, it is shared by every GameView.
     */
    public static boolean movingCamera;
    public l_2 onSizeChangedListener;
    public int topInset;
    public int leftInset;
    public int rightInset;
    public int bottomInset;
    /**
     * While true, onScroll sends no moves; onTouch clears it on finger up, and this class never
     * sets it true.
     */
    public boolean scaling;
    /**
     * Set by onLongPress; until the finger lifts, onTouch forwards each move as a mouse move.
     */
    public boolean longPressed;
    /**
     * Client area in client pixels. onSizeChanged widens or heightens it, starting each call from
     * the 503 base height.
     */
    public int clientWidth = 765;
    public int clientHeight = 503;
    /**
     * View pixels per client pixel; touch coordinates are divided by these to reach client pixels.
     */
    public float scaleFactorX = 1.0F;
    public float scaleFactorY = 1.0F;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public GameView(Context context, AttributeSet set) {
        super(context, set, 0);
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        setFocusableInTouchMode(true);
        requestFocus();
        setOnTouchListener(this);
        setOnKeyListener(this);
        setOnApplyWindowInsetsListener(new WindowInsetsListener(this));
    }

    /** Forwards a mouse event with the given AWT-style id to the running client. */
    public static Unit dispatchMouse(int id, int x, int y, int button) {
        // Returns null when no client or input bridge is active. Otherwise it returns
        // Unit.INSTANCE, also for ids it ignores.
        GameShell shell = Client.activeClient;
        if (shell != null) {
            InputBridge input = shell.input;
            if (input != null) {
                long currentTimeMillis = System.currentTimeMillis();
                PointerEvent pointerEvent = new PointerEvent();
                pointerEvent.time = currentTimeMillis;
                pointerEvent.x = x;
                pointerEvent.y = y;
                pointerEvent.button = button;
                pointerEvent.consumed = false;
                pointerEvent.popupTrigger = false;
                // Ids follow java.awt.event.MouseEvent: 500 clicked, 501 pressed, 502 released,
                // 503 moved, 504 entered, 505 exited, 506 dragged; 503 and 506 go to
                // motionListener, the rest to mouseListener.
                switch (id) {
                    case 500:
                        if ((MouseHandler) input.mouseListener != null) {
                            Client.activeClient.canvas.getClass();
                        }
                        break;
                    case 501:
                        {
                            MouseHandler handler = (MouseHandler) input.mouseListener;
                            if (handler != null) {
                                handler.handlePress(pointerEvent);
                            }
                            break;
                        }
                    case 502:
                        {
                            MouseHandler handler = (MouseHandler) input.mouseListener;
                            if (handler != null) {
                                synchronized (handler) {
                                    if (handler.depth == 0) {
                                        Client.activeClient.canvas.getClass();
                                    }
                                    // The work runs under the handler's lock, with depth counted
                                    // up here and back down in finally, so depth returns to its
                                    // prior value even if the handler throws.
                                    handler.depth++;
                                    try {
                                        // A release uses no coordinates from pointerEvent; it
                                        // resets idleCycles, clears currentButton and flags
                                        // releasePending, only when MouseHandler.instance exists.
                                        if (MouseHandler.instance != null) {
                                            MouseHandler.idleCycles = 0;
                                            Client.onMouseInput();
                                            MouseHandler.currentButton = 0;
                                            MouseHandler.releasePending = true;
                                        }
                                    } finally {
                                        handler.depth--;
                                    }
                                }
                            }
                            break;
                        }
                    case 503:
                        {
                            MouseHandler handler = (MouseHandler) input.motionListener;
                            if (handler != null) {
                                handler.handleMove(pointerEvent);
                            }
                            break;
                        }
                    case 504:
                        {
                            MouseHandler handler = (MouseHandler) input.mouseListener;
                            if (handler != null) {
                                synchronized (handler) {
                                    if (handler.depth == 0) {
                                        Client.activeClient.canvas.getClass();
                                    }
                                    handler.depth++;
                                    try {
                                        handler.handleMove(pointerEvent);
                                    } finally {
                                        handler.depth--;
                                    }
                                }
                            }
                            break;
                        }
                    case 505:
                        {
                            MouseHandler handler = (MouseHandler) input.mouseListener;
                            if (handler != null) {
                                synchronized (handler) {
                                    if (handler.depth == 0) {
                                        Client.activeClient.canvas.getClass();
                                    }
                                    handler.depth++;
                                    try {
                                        if (MouseHandler.instance != null) {
                                            MouseHandler.idleCycles = 0;
                                            Client.onMouseInput();
                                            // Exit marks the pointer as off the canvas with -1
                                            // coordinates and stamps lastMoveTime with the event
                                            // time.
                                            MouseHandler.mouseX = -1;
                                            MouseHandler.mouseY = -1;
                                            MouseHandler.lastMoveTime = currentTimeMillis;
                                        }
                                    } finally {
                                        handler.depth--;
                                    }
                                }
                            }
                            break;
                        }
                    case 506:
                        {
                            // The touch callbacks in this class send 503 for every move, never
                            // 506.
                            MouseHandler handler = (MouseHandler) input.motionListener;
                            if (handler != null) {
                                synchronized (handler) {
                                    if (handler.depth == 0) {
                                        Client.activeClient.canvas.getClass();
                                    }
                                    handler.depth++;
                                    try {
                                        handler.handleMove(pointerEvent);
                                    } finally {
                                        handler.depth--;
                                    }
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
                return Unit.INSTANCE;
            }
        }
        return null;
    }

    @Override
    public final boolean onKey(View view, int code, KeyEvent event) {
        translateKey(event);
        // Returning true consumes every key, so Android does no default handling of it, such as
        // closing the activity on Back.
        return true;
    }

    /** Maps an Android key event to the client's AWT-style key codes and forwards it. */
    public static void translateKey(KeyEvent event) {
        // With the meta state applied the shifted character is returned, e.g. 'A' with Shift; keys
        // with no character give 0, which stays 0 in id.
        int key = event.getUnicodeChar(event.getMetaState());
		char id = key != 0 ? (char) key : 0;
        int keyCode = event.getKeyCode();
        // Android codes 29..54 (A..Z) shift by 36 onto 65..90 and 7..16 (digits) by 41 onto
        // 48..57; e.g. code 29 becomes 65 and code 12 becomes 53.
        if (29 <= keyCode && keyCode < 55) {
            keyCode += 36;
        } else if (7 <= keyCode && keyCode < 17) {
            keyCode += 41;
        } else {
            // The rest map to AWT virtual keys: D-pad to 37..40, 61 to Tab 9, 62 to Space 32, 66
            // to Enter 10, 67 to Backspace 8 and 111 to Escape 27.
            switch (keyCode) {
                case VK_DPAD_LEFT:
                    keyCode = 37;
                    break;
                case VK_DPAD_UP:
                    keyCode = 38;
                    break;
                case VK_DPAD_RIGHT:
                    keyCode = 39;
                    break;
                case VK_DPAD_DOWN:
                    keyCode = 40;
                    break;
                case 61:
                    keyCode = 9;
                    break;
                case 62:
                    keyCode = 32;
                    break;
                case 66:
                    keyCode = 10;
                    break;
                case 67:
                    keyCode = 8;
                    break;
                case 111:
                    keyCode = 27;
                    break;
                case VK_F1:
                case VK_F2:
                case VK_F3:
                case VK_F4:
                case VK_F5:
                case VK_F6:
                case VK_F7:
                case VK_F8:
                case VK_F9:
                case VK_F10:
                case VK_F11:
                case VK_F12:
                    // F1..F12 (131..142) map to 112..123; e.g. F5 is 135 - 131 + 112 = 116.
                    keyCode = keyCode - VK_F1 + 112;
                    break;
                default:
                    // Unmapped keys send key code 0 but still carry their character.
                    keyCode = 0;
            }
        }

        GameShell c = Client.activeClient;
        if (c != null) {
            KeyInputHandler listener = c.input == null ? null : (KeyInputHandler) c.input.keyListener;
            if (listener != null) {
                // Action 0 (down) sends a 401 press; action 1 (up) sends a 402 release, then for a
                // real character a 400 typed event with code 0; any other action is dropped.
                if (event.getAction() != 0) {
                    if (event.getAction() == 1) {
						System.currentTimeMillis();
                        listener.handleKeyEvent(new InputEvent(402, keyCode, id));
                        if (id != 0 && id != '\uffff') {
							System.currentTimeMillis();
                            listener.handleKeyEvent(new InputEvent(400, 0, id));
                        }
                    }
                } else {
					System.currentTimeMillis();
                    listener.handleKeyEvent(new InputEvent(401, keyCode, id));
                }
            }
        }
    }

    public static final boolean getMovingCamera() {
        return movingCamera;
    }

    public static final void setMovingCamera(boolean movingCamera) {
        GameView.movingCamera = movingCamera;
    }

    public final int getBottomInset() {
        return bottomInset;
    }

    public final int getClientHeight() {
        return clientHeight;
    }

    public final int getClientWidth() {
        return clientWidth;
    }

    public final int getLeftInset() {
        return leftInset;
    }

    public final l_2 getOnSizeChangedListener() {
        return onSizeChangedListener;
    }

    public final int getRightInset() {
        return rightInset;
    }

    public final float getScaleFactorX() {
        return scaleFactorX;
    }

    public final float getScaleFactorY() {
        return scaleFactorY;
    }

    public final int getTopInset() {
        return topInset;
    }

    /**
     * A new Viewport is built from the current field values on each call.
     */
    public final Viewport getViewport() {
        return new Viewport(clientWidth, clientHeight, scaleFactorX, scaleFactorY, topInset, leftInset, rightInset, bottomInset);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo info) {
        KeyDeleteInputConnection connection = new KeyDeleteInputConnection(this, false);
        if (info != null) {
            info.actionLabel = null;
            // inputType 0 is TYPE_NULL, so the keyboard sends plain key events; imeOptions is
            // IME_FLAG_NO_EXTRACT_UI | IME_ACTION_NEXT.
            info.inputType = 0;
            info.imeOptions = 268435461;
        }
        return connection;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Example: with scaleFactorX 2.0, a touch at view x 300 becomes client x 150.
        int x = (int) (event.getX() / scaleFactorX);
        int y = (int) (event.getY() / scaleFactorY);
        movingCamera = false;
        // A press with button 1 is followed by a move to the same point.
        dispatchMouse(501, x, y, 1);
        dispatchMouse(503, x, y, 0);
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        // Button 3 makes a long press a second-button press in AWT numbering.
        dispatchMouse(501, (int) (event.getX() / scaleFactorX), (int) (event.getY() / scaleFactorY), 3);
        longPressed = true;
    }

    @Override
    public final boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        if (!scaling) {
            // event1 is the current position, not where the scroll began.
            int x = (int) (event1.getX() / scaleFactorX);
            int y = (int) (event1.getY() / scaleFactorY);
            movingCamera = true;
            dispatchMouse(503, x, y, 0);
        }
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w;
        float height = h;
        float aspect = width / height;
        // Height restarts at 503 on each call, so a tall result from an earlier portrait size
        // never compounds.
        clientHeight = 503;
        float currentHeight = clientHeight;
        // The client area is at least 16:9 wide
        int minWidth = (int) (currentHeight * 1.7777778F);
        // Wider than 16:9 keeps height 503 and widens: 2400x1080 gives aspect 2.2222 and width
        // (int)(2.2222*503) = 1117; otherwise width is 894 and height grows: 1080x1920 gives
        // aspect 0.5625 and height (int)(894/0.5625) = 1589.
        if (aspect > 1.7777778F) {
            clientWidth = (int) (aspect * currentHeight);
        } else {
            clientWidth = minWidth;
            // A zero width gives aspect 0; this guard keeps height at 503 instead of dividing by
            // zero.
            if (aspect > 0.0F) {
                clientHeight = (int) (minWidth / aspect);
            }
        }
        // For 2400x1080 this gives about 2.149 and 2.147.
        scaleFactorX = width / clientWidth;
        scaleFactorY = height / clientHeight;
        l_2 listener = onSizeChangedListener;
        if (listener != null) {
            listener.b(getViewport());
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Coordinates are scaled before the detectors run; the scale detector goes first, so its
        // callbacks for an event happen before onScroll for the same event.
        int x = (int) (event.getX() / scaleFactorX);
        int y = (int) (event.getY() / scaleFactorY);
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        // Action 1 is ACTION_UP: a release is sent at the lift point and, after a scroll or pinch,
        // MouseHandler.dragEnded is set under the handler's lock before both flags clear.
        if (event.getAction() == 1) {
            dispatchMouse(502, x, y, 0);
            if (movingCamera || scaling) {
                MouseHandler handler = MouseHandler.instance;
                if (handler != null) {
                    synchronized (handler) {
                        MouseHandler.dragEnded = true;
                    }
                }
                movingCamera = false;
                scaling = false;
            }
            longPressed = false;
            return handled;
        }
        // Action 2 is ACTION_MOVE, forwarded here as a move only after a long press.
        if (longPressed && event.getAction() == 2) {
            dispatchMouse(503, x, y, 0);
        }
        return handled;
    }

    public final void setOnSizeChangedListener(l_2 listener) {
        onSizeChangedListener = listener;
    }

    /**
     * Android key codes matched in translateKey: 19..22 for the D-pad and 131..142 for F1..F12.
     */
    private static final int VK_DPAD_LEFT = 21;
    private static final int VK_DPAD_UP = 19;
    private static final int VK_DPAD_RIGHT = 22;
    private static final int VK_DPAD_DOWN = 20;
    private static final int VK_F1 = 131;
    private static final int VK_F2 = 132;
    private static final int VK_F3 = 133;
    private static final int VK_F4 = 134;
    private static final int VK_F5 = 135;
    private static final int VK_F6 = 136;
    private static final int VK_F7 = 137;
    private static final int VK_F8 = 138;
    private static final int VK_F9 = 139;
    private static final int VK_F10 = 140;
    private static final int VK_F11 = 141;
    private static final int VK_F12 = 142;

}
