/*
 * Four shared constants stand for the movement modes, and getId exposes each one's id to code that
 * works through Indexed.
 */
package app.render;

/**
 * How an actor covers its queued steps: CRAWL at half speed, WALK at the normal speed, RUN at
 * twice the speed, and TELEPORT by being placed on the tile directly. The id is the value sent in
 * the update blocks, where 127 also means TELEPORT.
 */
public final class OverlayKind implements Indexed {
   public static final OverlayKind CRAWL = new OverlayKind(0);
   public static final OverlayKind WALK = new OverlayKind(1);
   public static final OverlayKind RUN = new OverlayKind(2);
   public static final OverlayKind TELEPORT = new OverlayKind(127);
   public final int id;

   /**
    * Package-private, so code outside app.render cannot create kinds beyond the four constants.
    */
   OverlayKind(int id) {
      this.id = id;
   }

   @Override
   public int getId() {
      return this.id;
   }
}
