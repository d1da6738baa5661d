/*
 * Base renderable scene object whose two draw methods share one routine. Each skips drawing when
 * the viewport mode is 1 and the node reports itself disabled. Otherwise it fetches a model from
 * findModel, raises y by getOffset and copies the model's depth into this node. The model's
 * drawMode is set to this node's transition only for the draw call. Since the base findModel
 * returns null, nothing is drawn unless a subclass supplies a model.
 */
package app.render;

public abstract class SceneNode extends CacheEntry {
	public int depth = 1000;

	public TransitionType getTransition() {
		return TransitionType.TYPE_FADE_IN;
	}

	public int getOffset() {
		return 0;
	}

	public boolean isEnabled() {
		return true;
	}

	public Model findModel(int index) {
		return null;
	}

	public void drawAtPoint(int orientation, Matrix4 matrix, int x, int y, int z, long tag) {
		if (Rasterizer.viewport.mode == 1 && !this.isEnabled()) {
			return;
		}

		Model model = this.findModel(-2117850313);
		if (model != null) {
			y -= this.getOffset();
			// depth is updated only when a model exists; otherwise it keeps its last value,
			// starting at 1000.
			this.depth = model.depth;
			model.drawMode = this.getTransition();
			model.drawAtPoint(orientation, matrix, x, y, z, tag);
			// Resetting drawMode afterwards means the model carries this node's transition only
			// during this call.
			model.drawMode = TransitionType.TYPE_FADE_IN;
		}
	}

	public void drawQuad(int orientation, int pitch, int yaw, int x, int y, int z, int cameraX, int cameraY, int cameraZ, long tag, int reserved, int reserved2) {
		if (Rasterizer.viewport.mode == 1 && !this.isEnabled()) {
			return;
		}

		Model model = this.findModel(-2050051553);
		if (model != null) {
			y -= this.getOffset();
			this.depth = model.depth;
			model.drawMode = this.getTransition();
			// The position is made relative to the camera by subtracting cameraX, cameraY and
			// cameraZ; y already includes the offset.
			model.drawModelAt(orientation, pitch, yaw, x - cameraX, y - cameraY, z - cameraZ, tag);
			model.drawMode = TransitionType.TYPE_FADE_IN;
		}
	}
}
