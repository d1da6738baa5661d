/*
 * Holds one key event, with its id, key code and character, plus a flag a handler sets once it has
 * taken the event.
 */
package events;

/**
 * A key event in AWT form: id 401 pressed, 402 released, 400 typed, with the key code and the
 * character.
 */
public final class InputEvent {
    public final int id;
    public final int keyCode;
    public final char keyChar;
    /** Set once a handler has taken the event. */
    public boolean consumed;
    /**
     * A separate flag from consumed; no shown code reads it.
     */
    public boolean cancelled;

    public InputEvent(int id, int keyCode, char keyChar) {
        this.id = id;
        this.keyCode = keyCode;
        this.keyChar = keyChar;
    }
}
