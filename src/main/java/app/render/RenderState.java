/*
 * Holds a scene model, origin and target coordinates and a timestamp.
 */
package app.render;

import app.util.Sortable;

public final class RenderState implements Sortable {
    public SceneNode model;
    public int originX;
    public int originY;
    public int targetX;
    public int targetY;
    public long timeStamp;
}
