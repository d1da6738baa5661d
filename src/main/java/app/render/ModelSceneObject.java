/*
 * Wraps a sprite id as a scene widget. The constructor takes the width and height once from
 * Model2.forId(modelId).getModel(). The Widget2 getters then return those sizes along with the id
 * and the overlay.
 */
package app.render;

/**
 * Draws a map scene sprite given by its id, sized from that sprite.
 */
public final class ModelSceneObject extends Widget2 {
    public final ArchiveEntry position;
    public final int modelId;
    public final CacheIndex overlay;
    public int sizeX;
    public int sizeY;

    public ModelSceneObject(ArchiveEntry position, ArchiveEntry absolutePosition, int modelId, CacheIndex overlay) {
        super(position, absolutePosition);
        this.position = position;
        this.modelId = modelId;
        this.overlay = overlay;
        // The size is read only here, so getWidth and getHeight keep these values for the object's
        // whole lifetime.
        IndexedSprite sprite = Model2.forId(modelId).getModel();
        // Without a sprite the object reports a 0x0 size.
        if (sprite != null) {
            this.sizeX = sprite.width2;
            this.sizeY = sprite.height2;
        }
    }

    @Override
    public final int getHeight() {
        return this.sizeY;
    }

    @Override
    public final CacheIndex getOverlay() {
        return this.overlay;
    }

    @Override
    public final int getSpriteId() {
        return this.modelId;
    }

    @Override
    public final int getWidth() {
        return this.sizeX;
    }
}
