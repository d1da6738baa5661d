/*
 * Reports a size as both ints and floats, tied to the scene that getSceneId names.
 */
package app.render;

/**
 * Something with a width and height, readable as ints or floats, in a scene.
 */
public interface Sized {

    /** Returns the id of the scene the size belongs to. */
    int getSceneId();

    int getWidth();

    float getWidthFloat();

    float getHeightFloat();

    int getHeight();
}
