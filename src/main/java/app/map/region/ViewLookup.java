/*
 * Walks an EntityList in order and returns the first MapView with nonzero layers whose spriteCache
 * has an entry for the index, widened to long; otherwise it returns Game.map.
 */
package app.map.region;

import app.render.EntityList;
import app.render.Game;
import app.render.MapView;
import java.util.Iterator;

/**
 * Finds the world view that holds an actor.
 */
public final class ViewLookup {

   /**
    * Returns the first view with nonzero layers whose actor table holds the index, else the root
    * map.
    */
   public static MapView forActor(int index, EntityList views) {
      Iterator iterator = views.iterator();
      while (iterator.hasNext()) {
         MapView view = (MapView) iterator.next();
         if (view.layers != 0 && view.spriteCache.get((long) index) != null) {
            return view;
         }
      }
      return Game.map;
   }
}
