/*
 * Exposes an object's place in tiles, fine floats and scene units, with its plane and world plane.
 */
package app.render;

/**
 * Something placed in the scene: its tile, its fine position in scene units and its plane.
 */
public interface Positionable {
   int getX();

   int getY();

   int getPlane();

   int getWorldPlane();

   float getFineX();

   float getFineY();

   int getSceneX();

   int getSceneY();
}
