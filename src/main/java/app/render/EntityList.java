/*
 * Keeps the live map views in a hash table keyed by id, with per-id LevelType and RenderMode
 * overrides that fall back to defaults, and a sentinel view that reset stores under key 0. Removal
 * goes through removeEntity, which drops the overrides keyed by the view's layers value, releases
 * and unlinks the view and lowers count. findAt scans the table for the view covering a point and
 * returns the sentinel when none does. reset empties everything, wipes the sentinel's caches, its
 * four planes of cells and its sprites, then reinserts it with count 1.
 */
package app.render;

import java.util.HashMap;
import java.util.Iterator;

import app.ui.UrlOpener;
import osrs.Client;

public final class EntityList implements Iterable<MapView> {

   public final NodeHashTable entities;
   public final HashMap typeById;
   public final HashMap stateById;
   public LevelType defaultType;
   public RenderMode defaultState;
   /**
    * Views in the table as tracked here: reset sets it to 0, or to 1 once the sentinel is
    * reinserted, and each removeEntity call lowers it by one.
    */
   public int count;
   /**
    * View that findAt returns when no other view covers the point; reset registers it again under
    * key 0 when it is set.
    */
   public MapView sentinel;

   /**
    * The sentinel is still null here, so reset only clears the empty table and installs the MEDIUM
    * and FULL defaults.
    */
   public EntityList() {
      this.entities = new NodeHashTable(16);
      this.typeById = new HashMap(16);
      this.stateById = new HashMap(16);
      this.count = 0;
      this.reset();
   }

   public final void despawn(int id) {
      MapView entity = get(id);
      if(entity != null) {
         UrlOpener opener = Client.services.urlOpener;
         // Walk every cached shape of the entity, bucket by bucket.
         CacheEntry[] buckets = entity.shapeCache.buckets;
         for(int bucket = 0; bucket < entity.shapeCache.size; ++bucket) {
            CacheEntry head = buckets[bucket];
            // Each bucket is a circular list with a marker head, so the walk ends on coming back
            // to the head, which is never visited itself.
            for(CacheEntry node = head.next3; node != head; node = node.next3) {
               Actor shape = (Actor)node;
               opener.getClass();
            }
         }
      }

      // Looked up again by id; removeEntity ignores null, so an unknown id leaves the table and
      // count unchanged.
      this.removeEntity((MapView)this.entities.get((long)id));
      // World entities live in a separate table on Game.map, and only their despawn is logged,
      // with the entity's type.
      Player w = (Player)Game.map.worldEntities.get((long)id);
      if(w != null) {
         Client.logger.m("WorldEntity despawn: {}", w.type);
         Client.services.urlOpener.getClass();
      }
   }

   public final void removeEntity(MapView view) {
      if(view != null) {
         if(view.attachment != null) {
            Client.services.urlOpener.getClass();
         }

         UrlOpener opener = Client.urlOpener;
      }

      if(view != null) {
         // The override maps are keyed by the view's layers value, so putTypes must be given that
         // same value for its entries to be dropped here.
         int id = view.layers;
         this.typeById.remove(Integer.valueOf(id));
         this.stateById.remove(Integer.valueOf(id));
         view.releaseAll();
         view.unlink();
         --this.count;
      }

   }

   public final void putTypes(int id, LevelType type, RenderMode state) {
      this.typeById.put(id, type);
      this.stateById.put(id, state);
   }

   public final MapView findAt(int x, int y) {
      Iterator iterator = this.iterator();

      while(iterator.hasNext()) {
         MapView view = (MapView)iterator.next();
         // Views with layers 0 are never matched by position.
         if(view.layers == 0) {
            continue;
         }

         int minX = view.offsetX;
         int minY = view.offsetY;
         int maxX = view.width + minX;
         int maxY = view.height + minY;
         // Bounds are half-open. With offsetX 10 and width 5, x 10 to 14 match and x 15 does not.
         if(x >= minX && y >= minY && x < maxX && y < maxY) {
            return view;
         }
      }

      return this.sentinel;
   }

   public final LevelType getType(int id) {
      LevelType type = (LevelType)this.typeById.get(Integer.valueOf(id));
      // An id with no override yields defaultType, which is MEDIUM after reset.
      return type != null?type:this.defaultType;
   }

   public final void setDefaults(LevelType type, RenderMode state) {
      this.defaultType = type;
      this.defaultState = state;
   }

   public final MapView get(int id) {
      return (MapView)this.entities.get((long)id);
   }

   @Override
   public final Iterator iterator() {
      Iterator iterator = new ListIterator(this.entities);
      return iterator;
   }

   public final void reset() {
      Iterator iterator = new ListIterator(this.entities);

      // Each removal releases the view and lowers count, but count is forced to 0 after the loop,
      // so the decrements made here do not carry over.
      while(iterator.hasNext()) {
         MapView view = (MapView)iterator.next();
         this.removeEntity(view);
      }

      this.entities.clear();
      this.count = 0;
      this.typeById.clear();
      this.stateById.clear();
      this.defaultType = LevelType.MEDIUM;
      this.defaultState = RenderMode.FULL;
      // The sentinel object is wiped in place and reused rather than replaced.
      if(this.sentinel != null) {
         this.sentinel.cornerPool.count = 0;
         this.sentinel.edgePool.count = 0;
         this.sentinel.spriteCache.clear();
         this.sentinel.shapeCache.clear();
         this.sentinel.worldEntities.clear();
         this.sentinel.pendingList.clear();
         this.sentinel.spareList = new IntrusiveList();

         int plane;
         int x;
         int y;
         // All four planes are cleared, cell by cell over the sentinel's width and height.
         for(plane = 0; plane < 4; ++plane) {
            for(x = 0; x < this.sentinel.width; ++x) {
               for(y = 0; y < this.sentinel.height; ++y) {
                  this.sentinel.cellLevels[plane][x][y] = null;
               }
            }
         }

         this.sentinel.grid.clearAll();

         for(plane = 0; plane < 4; ++plane) {
            this.sentinel.sprites[plane].release();
         }

         // The table was cleared above, so the sentinel is now its only entry, hence count 1.
         this.entities.insert(this.sentinel, 0L);
         this.count = 1;
      }

   }

   public final void clearTypes(int id) {
      this.typeById.remove(Integer.valueOf(id));
      this.stateById.remove(Integer.valueOf(id));
   }
}
