/*
 * An immutable record of one placed loc; equals is not overridden, so two tiles with the same
 * fields are still different objects.
 */
package app.render;

/**
 * One loc placed on a map tile: its id, shape type and orientation.
 */
public final class Tile {

    public final int locId;
    public final int type;
    /** Rotation in quarter turns, 0 to 3. */
    public final int orientation;

    public Tile(int locId, int type, int orientation) {
        this.locId = locId;
        this.type = type;
        this.orientation = orientation;
    }
}
