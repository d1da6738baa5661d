/*
 * Lets map-view code read any placed thing's tile, local and fractional position and its sizes
 * through one interface.
 */
package app.render;

/**
 * Something with a tile position, a fine position and a size in a map view.
 */
public interface Locatable {
   int getX();

   int getY();

   int getLocalX();

   int getLocalY();

   float getPreciseX();

   float getPreciseY();

   int getSize();

   int getViewSize();
}
