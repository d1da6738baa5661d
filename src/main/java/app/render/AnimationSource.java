/*
 * Scene node that shows a location object's model, looked up by archiveId through LocType, for the
 * frame held in cursor. The constructor starts cursor on the type's animation, and findModel,
 * isEnabled and getOffset all read cursor's frame and definition.
 */
package app.render;

public final class AnimationSource extends SceneNode {

    public final MapView source;

    public final int archiveId;

    public final int entryId;

    public int startX;

    public int startY;

    public final int speed;

    /**
     * Sum of the constructor's lengthBase and lengthExtra; for example 10 and 5 give 15.
     */
    public final int totalLength;

    //Animation state of the object.
    public final AnimState cursor;

    //Returns the model for the current frame.
    @Override
    public final Model findModel(int tick) {
        // The tick argument is ignored. The frame comes only from cursor, and null is returned
        // when cursor is empty or the type has no model for that frame.
        AnimState s = this.cursor;
        if (!s.isEmpty()) {
            Model m = LocType.load(archiveId).getModelForFrame(s.frame);
            if (m != null) {
                return m;
            }
        }

        return null;
    }

    @Override
    public final boolean isEnabled() {
        AnimState state = this.cursor;
        // Enabled when the running sequence marks the current frame visible. Otherwise it falls
        // back to whether the type's static model carries per-vertex alpha.
        if (state.isActive() && state.definition.isVisible(state.frame)) {
            return true;
        }

        Model model = LocType.load(this.archiveId).getModel();
        return model != null && model.vertexAlpha != null;

    }

    //Length of the current animation, or 0 without one.
    @Override
    public final int getOffset() {
        return this.cursor.isActive() ? this.cursor.definition.ambient : 0;
    }

    public AnimationSource(MapView source, int archiveId, int entryId, int startX, int startY, int speed,
            int lengthBase, int lengthExtra) {
        this.cursor = new AnimState();
        this.source = source;
        this.archiveId = archiveId;
        this.entryId = entryId;
        this.startX = startX;
        this.startY = startY;
        this.speed = speed;
        this.totalLength = lengthBase + lengthExtra;
        LocType type = LocType.load(archiveId);
        this.cursor.setSequence(type.animationId);
    }
}
