/*
 * Immutable linked-list node that ties a plane and a local x/y tile position to the Widget that
 * owns it.
 */
package app.render;

public final class LinkedTile extends LinkNode {
   public final int plane;
   public final int localX;
   public final int localY;
   public final Widget owner;

   public LinkedTile(int plane, int localX, int localY, Widget owner) {
      this.plane = plane;
      this.localX = localX;
      this.localY = localY;
      this.owner = owner;
   }
}
