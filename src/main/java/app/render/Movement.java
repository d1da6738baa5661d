package app.render;

/**
 * The scene: its tiles, walls and objects.
 */
public final class Movement {
    /** A static table of the scene; the launcher only reads it. */
    public static int[] steps;
}
