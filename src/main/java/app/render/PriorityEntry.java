/*
 * Orders entries by how they relate to the client's current selection, then by visibility, then by
 * pinning.
 */
package app.render;

import osrs.Client;

public final class PriorityEntry extends SizedNode {
   public boolean visible;
   public boolean pinned;

   @Override
   public final int compareInfo(NamedNode other) {
      // A negative result puts this entry first. A current-selection match wins first, then a
      // nonzero selected, visible, then pinned. Earlier checks leave both selected values zero or
      // both nonzero. Ties then sort rowCount ascending when nonzero, else descending: both
      // unselected with rowCount 5 and 3 gives 3 - 5 = -2.
      PriorityEntry entry = (PriorityEntry)other;
      if(Client.currentSelection == this.selected && Client.currentSelection != entry.selected) {
         return -1;
      } else if(Client.currentSelection == entry.selected && Client.currentSelection != this.selected) {
         return 1;
      } else if(this.selected != 0 && entry.selected == 0) {
         return -1;
      } else if(entry.selected != 0 && this.selected == 0) {
         return 1;
      } else if(this.visible && !entry.visible) {
         return -1;
      } else if(!this.visible && entry.visible) {
         return 1;
      } else if(this.pinned && !entry.pinned) {
         return -1;
      } else if(!this.pinned && entry.pinned) {
         return 1;
      } else {
         return this.selected != 0?this.rowCount - entry.rowCount:entry.rowCount - this.rowCount;
      }
   }
}
