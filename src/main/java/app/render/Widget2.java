/*
 * Hit-tests a positioned element. When getSpriteId is non-negative, contains checks the point
 * against the sprite's box, placed by the Model2 priority and anchor indexes. If the sprite is
 * hidden or the point misses, it checks the overlay bounds instead.
 */
package app.render;

public abstract class Widget2 {
   public final ArchiveEntry primaryArea;
   public final ArchiveEntry secondaryArea;
   public int x;
   public int y;

   public Widget2(ArchiveEntry primaryArea, ArchiveEntry secondaryArea) {
      this.primaryArea = primaryArea;
      this.secondaryArea = secondaryArea;
   }

   public final boolean contains(int pointX, int pointY) {
      check: {
         if (this.isVisible()) {
            Model2 model = Model2.forId(this.getSpriteId());
            int width = this.getWidth();
            int height = this.getHeight();
            // Index 0 centres the width on x inclusively, 1 spans [x, x + width) and 2 spans (x -
            // width, x]; width 10 at x 100 under index 0 accepts 95 to 105.
            switch(model.priority.index) {
            case 0:
               if (pointX >= this.x - width / 2 && pointX <= this.x + width / 2) {
                  break;
               }

               break check;
            case 1:
               if (pointX < this.x || pointX >= this.x + width) {
                  break check;
               }
               break;
            case 2:
               if (pointX <= this.x - width || pointX > this.x) {
                  break check;
               }
            }

            // Anchor 0 spans [y, y + height), 1 centres on y inclusively and 2 spans (y - height,
            // y]; any other index on either axis adds no constraint.
            switch(model.anchor.index) {
            case 0:
               if (pointY < this.y || pointY >= this.y + height) {
                  break check;
               }
               break;
            case 1:
               if (pointY < this.y - height / 2 || pointY > this.y + height / 2) {
                  break check;
               }
               break;
            case 2:
               if (pointY <= this.y - height || pointY > this.y) {
                  break check;
               }
            }

            return true;
         }
      }

      // fall back to the overlay bounds
      CacheIndex overlay = this.getOverlay();
      // The overlay box is entryCount wide centred on x and size tall below y, with both edges
      // inclusive.
      if (overlay != null && pointX >= this.x - overlay.entryCount / 2 && pointX <= this.x + overlay.entryCount / 2 && pointY >= this.y && pointY <= this.y + overlay.size) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isVisible() {
      return this.getSpriteId() >= 0;
   }

   public abstract CacheIndex getOverlay();

   public abstract int getWidth();

   public abstract int getHeight();

   public abstract int getSpriteId();
}
