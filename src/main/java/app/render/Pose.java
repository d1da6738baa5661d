/*
 * Holds a frame reference together with a four-element float array allocated up front.
 */
package app.render;

public final class Pose {

    public CachedUrl frame;

    public float[] matrix = new float[4];
}
