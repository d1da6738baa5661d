/*
 * Names four drawing phases that frame code compares against to choose when to draw.
 */
package app.render;

/**
 * Phases of a frame's drawing: drawFrame draws a map view by EARLY and MIDDLE before the scene
 * update and by LATE after the effects; a new Player's moveType is NONE.
 */
public enum Mode {
    NONE,
    EARLY,
    MIDDLE,
    LATE
}
