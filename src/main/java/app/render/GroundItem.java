/*
 * Scene node for an item on the ground. findModel picks the item's model from its definition,
 * either by count or by the modelKey shape, and turns the vertices of the model that copyToSecond
 * returns so that Vector3.DOWN points along offset. isEnabled makes the same model choice and
 * checks for per-vertex alpha. onUnlink hands the node to Game.pendingGroundItem, and
 * onQuantityChanged logs a count change and looks up the item's tile.
 */
package app.render;

import app.map.region.ListNode;
import osrs.Client;

public final class GroundItem extends SceneNode {
    
    public int locGroup;
    /**
     * A localX of -1 marks an item without a tile; onUnlink and onQuantityChanged do nothing for
     * such an item.
     */
    public int localX;
    public int localY;
    public int height;
    /**
     * Direction the model is turned to from Vector3.DOWN. findModel takes the acos of a dot
     * product, so this needs unit length for the dot to stay within -1 to 1.
     */
    public Vector3 offset;
    public int itemId;
    public int count;
    public ShapeState modelKey;
    /** Which of the five ground options are offered, a bit per option; all of them by default. */
    public int opFlags = 31;

    @Override
    public final void onUnlink() {
        // Only the first unlinked item with a tile is kept; later ones are ignored until
        // Game.pendingGroundItem is null again.
        if (this.localX != -1 && Game.pendingGroundItem == null) {
            Game.pendingGroundItem = this;
        }
    }
    
    @Override
    public final Model findModel(int guard) {
        
        ItemDefinition definition = ItemDefinition.getDefinition(this.itemId);
        Model model;
        // With no modelKey the model depends on count; otherwise it depends on the shape key.
        if (this.modelKey == null) {
            if (guard >= 1118481) {
                throw new IllegalStateException();
            }
            model = definition.getModel(this.count);
        } else {
            model = definition.getPlayerModel(this.modelKey);
        }
        
        if (model == null) {
            return null;
        } else {
            
            Vector3 down = Vector3.DOWN;
            Model rotated = null;
            
            // Rotate the model from the default direction towards offset
            if (!down.isEqualTo(this.offset)) {
                
                if (guard >= 1118481) {
                    throw new IllegalStateException();
                }
                
                Vector3 direction = this.offset;
                // The rotation axis is perpendicular to both directions, and the angle between
                // them comes from their dot product. For offset at right angles to DOWN, the angle
                // is pi / 2.
                Vector3 axis = Vector3.cross(down, direction);
                axis.normalize();
                float angle = (float) Math.acos(down.dot(direction));
                
                Quaternion rotation = Quaternion.obtain();
                rotation.setAxisAngle(axis.x, axis.y, axis.z, angle);
                axis.recycle();
                
                float rw = rotation.w;
                float rz = rotation.z;
                float ry = rotation.y;
                float rx = rotation.x;
                // Dividing each component by the quaternion's length makes it a unit quaternion,
                // which rotation by conjugation needs.
                float scale = 1.0F / (float) Math.sqrt(rx * rx + (ry * ry + (rz * rz + rw * rw)));
                rotation.x *= scale;
                rotation.y *= scale;
                rotation.z *= scale;
                rotation.w *= scale;
                
                // Vertices are edited on the model that copyToSecond returns, not on model.
                rotated = model.copyToSecond(false);
                Vector3 point = Game.obtainVec3(0.0F, 0.0F, 0.0F);
                
                for (int vertex = 0; vertex < rotated.vertexCount; vertex++) {
                    
                    // Each vertex becomes a pure quaternion (w 0) and is multiplied as conjugate,
                    // then point, then rotation. The vector part is taken back as the new
                    // position.
                    point.setValues(rotated.vertexX[vertex], rotated.vertexY[vertex], rotated.vertexZ[vertex]);
                    float px = point.x;
                    float py = point.y;
                    float pz = point.z;
                    
                    // Take a quaternion from the pool, or allocate one when it is empty
                    Quaternion[] pool = Quaternion.pool;
                    Quaternion tmp1;
                    // Taking from the pool happens under its lock, so the poolSize decrement and
                    // the slot read change together.
                    synchronized (pool) {
                        int size = Quaternion.poolSize;
                        if (size == 0) {
                            tmp1 = new Quaternion(0);
                            tmp1.x = px;
                            tmp1.y = py;
                            tmp1.z = pz;
                            tmp1.w = 0.0F;
                        } else {
                            size--;
                            Quaternion.poolSize = size;
                            tmp1 = pool[size];
                            tmp1.x = px;
                            tmp1.y = py;
                            tmp1.z = pz;
                            tmp1.w = 0.0F;
                        }
                    }
                    
                    Quaternion tmp2 = Quaternion.copy(rotation);
                    tmp2.x = -tmp2.x;
                    tmp2.y = -tmp2.y;
                    tmp2.z = -tmp2.z;
                    
                    Quaternion tmp3 = Quaternion.copy(tmp2);
                    tmp3.multiply(tmp1);
                    tmp3.multiply(rotation);
                    
                    point.setValues(tmp3.x, tmp3.y, tmp3.z);
                    
                    // All three temporaries go back to their pools on each vertex, so the loop
                    // allocates only when the pool is empty.
                    tmp1.recycle();
                    tmp2.recycle();
                    tmp3.recycle();
                    
                    rotated.vertexX[vertex] = point.x;
                    rotated.vertexY[vertex] = point.y;
                    rotated.vertexZ[vertex] = point.z;
                }
                
                point.recycle();
                
                rotated.invalidate();
                
                rotation.recycle();
            }
            
            // rotated is null only when offset equals DOWN, and then the model is returned as it
            // is.
            if (rotated == null) {
                
                if (guard >= 1118481) {
                    throw new IllegalStateException();
                }
                
                return model;
            }
            
            return rotated;
            
        }
        
    }
    
    @Override
    public final boolean isEnabled() {
        
        // True only when a model exists and carries a vertexAlpha array. It uses the same count or
        // modelKey choice as findModel.
        ItemDefinition definition = ItemDefinition.getDefinition(this.itemId);
        
        Model model = this.modelKey == null ? definition.getModel(this.count) : definition.getPlayerModel(this.modelKey);
        
        return model != null && model.vertexAlpha != null;
    }
    
    public final void onQuantityChanged(int newCount) {
        
        if (this.localX != -1) {
            
            Client.logger.b("Item quantity changed: {} ({} -> {})", this.itemId, this.count, newCount);
            
            int x = this.localX;
            int y = this.localY;
            int[][] table = MapView.sharedGrid;
            
            // locGroup -1 selects the default map view. Any other value is looked up in
            // Client.worldViews.
            MapView map = this.locGroup == -1 ? Game.map : Client.worldViews.get(this.locGroup);
            
            // The tile is read from map.grid.tiles indexed by map.cursorX, then x and y, only when
            // both coordinates are set and the map exists.
            if (x != -1 && y != -1 && map != null) {
                
                ListNode node = map.grid.tiles[map.cursorX][x][y];
                
            }
        }
        
    }
    
}
