/*
 * Shares one static input mode value across the whole client.
 */
package app.render;

/**
 * The client's input mode; ClientStateListener takes mode 1 as ready for input.
 */
public final class InputState {
    public static int mode;
}
