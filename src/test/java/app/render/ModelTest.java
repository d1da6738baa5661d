/*
 * Drives Model.applyTransform, Model.rotateY90 and ModelData2.computeBounds on tiny hand-built
 * vertex arrays whose expected results can be traced by hand.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import app.map.region.SceneDefaults;
import org.junit.Test;

/** The vertex transform and bounds rules that animating and placing models rest on. */
public class ModelTest {

    private static Model model(float[] x, float[] y, float[] z) {
        Model model = new Model();
        model.vertexCount = x.length;
        model.vertexX = x;
        model.vertexY = y;
        model.vertexZ = z;
        return model;
    }

    @Test
    public void scaleRunsAboutTheOriginThatTheTypeZeroTransformSets() {
        Model model = model(new float[]{0, 10, 40}, new float[]{0, 0, 0}, new float[]{0, 0, 0});
        // labelVertices groups vertex indices by label: label 0 holds vertices 0 and 1, and label
        // 1 holds vertex 2.
        model.labelVertices = new int[][]{{0, 1}, {2}};
        // Type 0 puts the origin at the mean of label 0 (x 5); type 3 with 256 doubles x about it.
        model.applyTransform(SceneDefaults.DEFAULTS, 0, new int[]{0}, 0, 0, 0);
        // 256 is twice the unit scale of 128. x 0 becomes 5 + (0 - 5) × 2 = -5 and x 10 becomes 5
        // + 5 × 2 = 15, while y and z use 128 and stay put.
        model.applyTransform(SceneDefaults.DEFAULTS, 3, new int[]{0}, 256, 128, 128);
        assertEquals(-5.0F, model.vertexX[0], 0.0F);
        assertEquals(15.0F, model.vertexX[1], 0.0F);
        // Label 1 is not transformed; a label past the end is ignored.
        model.applyTransform(SceneDefaults.DEFAULTS, 1, new int[]{0, 7}, 1, 2, 3);
        assertEquals(40.0F, model.vertexX[2], 0.0F);
        assertEquals(-4.0F, model.vertexX[0], 0.0F);
        assertEquals(2.0F, model.vertexY[0], 0.0F);
        assertEquals(3.0F, model.vertexZ[1], 0.0F);
    }

    @Test
    public void quarterTurnMapsXzToMinusZx() {
        Model model = model(new float[]{10}, new float[]{4}, new float[]{5});
        // (x, y, z) = (10, 4, 5) maps to (-z, y, x) = (-5, 4, 10).
        model.rotateY90();
        assertEquals(-5.0F, model.vertexX[0], 0.0F);
        assertEquals(4.0F, model.vertexY[0], 0.0F);
        assertEquals(10.0F, model.vertexZ[0], 0.0F);
    }

    @Test
    public void dataBoundsKeepTheHeightAboveTheBase() {
        ModelData2 data = new ModelData2();
        data.vertexCount = 3;
        data.vertexX = new float[]{-7, 3, 12};
        data.vertexY = new float[]{-30, 10, -5};
        data.vertexZ = new float[]{0, 0, 0};
        data.computeBounds();
        // modelHeight is the lowest y negated (-30 gives 30) and maxY is the highest y, 10; the x
        // bounds are -7 and 12.
        assertEquals(30, data.modelHeight);
        assertEquals(10, data.maxY);
        assertEquals(-7, data.minX);
        assertEquals(12, data.maxX);
    }
}
