/*
 * Looks up the mapSceneId of an object's multi-loc and caches it with the label measured by the
 * loader and the sprite's width and height. load runs from the constructor after objectId and
 * loader are set, and the getters only return these cached values.
 */
package app.render;

public final class SceneObject2 extends Widget2 {
    public final int objectId;
    public int modelIndex;
    public final MapRenderer loader;
    public CacheIndex model;
    public int sizeX;
    public int sizeY;

    public SceneObject2(ArchiveEntry position, ArchiveEntry orientation, int objectId, MapRenderer loader) {
        super(position, orientation);
        this.objectId = objectId;
        this.loader = loader;

        this.load();
    }

    @Override
    public final int getHeight() {
        return this.sizeY;
    }

    @Override
    public final CacheIndex getOverlay() {
        return this.model;
    }

    @Override
    public final int getSpriteId() {
        return this.modelIndex;
    }

    @Override
    public final int getWidth() {
        return this.sizeX;
    }

    public final void load() {
        this.modelIndex = LocType2.load(this.objectId).getMultiLoc().mapSceneId;
        this.model = this.loader.measureLabel(Model2.forId(this.modelIndex));
        IndexedSprite model = Model2.forId(this.modelIndex).getModel();
        // A missing sprite gives a size of 0 by 0.
        if (model != null) {
            this.sizeX = model.width2;
            this.sizeY = model.height2;
        }
        else {
            this.sizeY = 0;
            this.sizeX = 0;
        }

    }
}
