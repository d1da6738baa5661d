/*
 * Holds the shell's three input listeners as plain Objects for GameView to call.
 */
package engine;

/**
 * Where the shell's input handlers are attached, as on an AWT component: GameView passes presses,
 * releases, enters and exits to mouseListener, moves and drags to motionListener, and keys to
 * keyListener.
 */
public final class InputBridge {
    public Object mouseListener;
    public Object motionListener;
    public Object keyListener;
}
