/*
 * Holds mutable start and end coordinates, scan index, level, entity and visibility.
 */
package app.render;

public final class RenderState2 {
   public int startX;
   public int startY;
   public int endX;
   public int endY;
   public int scanIndex;
   public int level;
   public SoundEffect entity;
   public boolean visible;
}
