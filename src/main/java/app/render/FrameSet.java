/*
 * Holds one matrix per entry, read from a packet, together with Euler angles, translation and
 * per-axis scale derived from each matrix. A FrameSet can chain to a parent. getPose multiplies an
 * entry by the parent's pose at the same index and caches the result. getPoseForFrame uses the
 * Slot at this set's index in SceneDefaults and recomputes only when that slot's headFlag is set.
 * parent and index are assigned from outside; getPose caches whatever parent was present on the
 * first call.
 */
package app.render;

import app.map.region.SceneDefaults;
import app.map.region.Slot;

/**
 * 3D animation frame set
 */
public final class FrameSet {

    public final Matrix4[] bindPose;

    public Matrix4[] cachedPose;

    public final Matrix4[] extra;

    public final float[][] angles;

    public final float[][] offsets;

    public final float[][] scales;

    /**
     * The first signed short of the stream. The entry count comes from the caller, not the stream.
     */
    public final int header;

    public FrameSet parent;

    public int index;

    public FrameSet(int count, PacketBuffer buffer) {
        header = buffer.readShortSigned();
        bindPose = new Matrix4[count];
        cachedPose = new Matrix4[count];
        extra = new Matrix4[count];
        for (int i = 0; i < count; i++) {
            bindPose[i] = new Matrix4(0);
            bindPose[i].m0 = buffer.readFloat();
            bindPose[i].m1 = buffer.readFloat();
            bindPose[i].m2 = buffer.readFloat();
            bindPose[i].m3 = buffer.readFloat();

            bindPose[i].m4 = buffer.readFloat();
            bindPose[i].m5 = buffer.readFloat();
            bindPose[i].m6 = buffer.readFloat();
            bindPose[i].m7 = buffer.readFloat();

            bindPose[i].m8 = buffer.readFloat();
            bindPose[i].m9 = buffer.readFloat();
            bindPose[i].m10 = buffer.readFloat();
            bindPose[i].m11 = buffer.readFloat();

            bindPose[i].m12 = buffer.readFloat();
            bindPose[i].m13 = buffer.readFloat();
            bindPose[i].m14 = buffer.readFloat();
            bindPose[i].m15 = buffer.readFloat();

            // Three more floats follow each matrix; they are read and discarded to keep the stream
            // aligned.
            buffer.readFloat();
            buffer.readFloat();
            buffer.readFloat();
        }

        angles = new float[bindPose.length][3];
        offsets = new float[bindPose.length][3];
        scales = new float[bindPose.length][3];

        // A pooled scratch matrix holds each inverse and is returned with recycle after the loop.
        Matrix4 matrix = Matrix4.acquire();
        for (int i = 0; i < bindPose.length; i++) {
            Matrix4 pose = bindPose[i];
            matrix.set(pose);
            matrix.invert();

            // Compute rotation angles
            angles[i][0] = (float) -Math.asin(matrix.m6);
            angles[i][1] = angles[i][2] = 0.0F;

            // When the cosine of the first angle is near zero, the first angle is near ±90 degrees
            // (gimbal lock) and the other two rotations cannot be separated. The combined rotation
            // from m1 and m0, signed by m6, then goes into the second angle and the third is set
            // to 0.
            if (Math.abs(Math.cos(angles[i][0])) > 0.005) {
                angles[i][1] = (float) Math.atan2(matrix.m2, matrix.m10);
                angles[i][2] = (float) Math.atan2(matrix.m4, matrix.m5);
            } else {
                angles[i][1] = (float) (matrix.m6 < 0.0F ? Math.atan2(matrix.m1, matrix.m0) : -Math.atan2(matrix.m1, matrix.m0));
                angles[i][2] = 0.0F;
            }

            // Compute offset translations
            offsets[i][0] = pose.m12;
            offsets[i][1] = pose.m13;
            offsets[i][2] = pose.m14;

            // Compute non-uniform scale factors for each axis
            scales[i] = new float[] {
                (float) Math.sqrt(pose.m0 * pose.m0 + (pose.m1 * pose.m1 + pose.m2 * pose.m2)),
                (float) Math.sqrt(pose.m4 * pose.m4 + (pose.m5 * pose.m5 + pose.m6 * pose.m6)),
                (float) Math.sqrt(pose.m8 * pose.m8 + (pose.m9 * pose.m9 + pose.m10 * pose.m10))
            };
        }

        matrix.recycle();
    }

    /**
     * With no parent, the bind matrix itself is cached and returned, so changes to the result
     * alter bindPose. With a parent, a copy is multiplied by the parent's pose at the same index,
     * recursively up the chain.
     */
    public final Matrix4 getPose(int index) {
        if (cachedPose[index] == null) {
            Matrix4 pose = bindPose[index];
            if (parent != null) {
                pose = new Matrix4(pose);
                pose.multiply(parent.getPose(index));
            }
            cachedPose[index] = pose;
        }
        return cachedPose[index];
    }

    /**
     * Returns the slot's tail matrix. When headFlag is set, the matrix is reloaded from spare and
     * multiplied by the parent's frame pose, which also clears the parent's flag. The flag is then
     * cleared, so later calls reuse the result until the flag is set again.
     */
    public final Matrix4 getPoseForFrame(SceneDefaults scene) {
        Slot state = scene.layers[index];
        boolean flag = state.headFlag;
        Matrix4 pose = state.tail;
        if (flag) {
            pose.set(state.spare);
            if (parent != null) {
                pose.multiply(parent.getPoseForFrame(scene));
            }
            state.headFlag = false;
        }
        return pose;
    }
}
