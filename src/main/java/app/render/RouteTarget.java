/*
 * Plain mutable box that a route search reads as its goal rectangle.
 */
package app.render;

/**
 * The tile area a route search tries to reach: its corner and size in tiles.
 */
public final class RouteTarget {
   public int x;
   public int y;
   public int width;
   public int height;
}
