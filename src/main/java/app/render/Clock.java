package app.render;

/**
 * The clock that scene transforms are animated by.
 */
public final class Clock {
    /** The current animation time. */
    public static int time;
}
