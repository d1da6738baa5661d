package app.render;

/**
 * Scene node that still has to be lit: keeps the ambient and contrast it will be lit with and the
 * height above its base.
 */
public abstract class RenderNode extends SceneNode {
   /** Ambient light added to every shade when lit. */
   public short ambient;
   /** Contrast the light direction is scaled by when lit. */
   public short contrast;
   /** Largest height above the base (the largest -y), set when the bounds are computed. */
   public int modelHeight;
}
