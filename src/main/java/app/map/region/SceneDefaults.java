/*
 * Builds one shared default instance when the class loads. Its layers array holds 128 null slots
 * and origin and pivot stay zero. The remaining fields reference the objects held in Model's
 * static fields, with no copy, so changes made through either are seen by both.
 */
package app.map.region;

import app.render.Model;
import app.render.Matrix4;

public final class SceneDefaults {
    public static final SceneDefaults DEFAULTS;
    public int originX, originY, originZ;
    public float pivotX, pivotY, pivotZ;
    public Slot[] layers;
    public Model scratchModel;
    public byte[] tileBytes;
    public Matrix4 colorTable, wallTable, overlayTable;

    static {
        SceneDefaults defaults = new SceneDefaults();
        defaults.layers = new Slot[128];
        defaults.scratchModel = Model.cachedModel;
        defaults.tileBytes = Model.cachedLightBuf;
        defaults.colorTable = Model.tmpMatrixA;
        defaults.wallTable = Model.tmpMatrixB;
        defaults.overlayTable = Model.tmpMatrixC;
        DEFAULTS = defaults;
    }
}
