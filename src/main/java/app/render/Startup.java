package app.render;

/**
 * The client's start-up state.
 */
public final class Startup {
    /** The start-up step reached. */
    public static int stage;
}
