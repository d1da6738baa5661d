/*
 * Runs background jobs picked by a kind number; kind 22 fills a CurveFont's arrays from a buffer
 * that is already past the file header. decodeCurves reads every curve record in order and builds
 * flat arrays: key x values and coefficients for all curves placed end to end, a key range into
 * them for each curve, and lookup tables from a bone component or group to its curve.
 */
package tasks;

import app.render.CurveFont;
import app.render.FrameSet;
import app.render.PacketBuffer;

import java.util.Arrays;

/**
 * A task handed to an executor with the data it works on; kind says what it does with target.
 * Kind 22 decodes the curves of a CurveFont from the rest of its file.
 */
public final class Task implements Runnable {
   public final Object target;
   public final int kind;
   public final Object data;

   public Task(Object target, int kind, Object data) {
      this.target = target;
      this.kind = kind;
      this.data = data;
   }

   @Override
   public void run() {
      if (this.kind == 22) {
         decodeCurves((CurveFont) this.target, (PacketBuffer) this.data);
      }
   }

   /**
    * Reads a curve set after its header: u16 pose (count), u16 curve count, then per curve u8
    * target (0 a bone's transform, 1 a skeleton group's alpha), u16 bone or group, u8 component
    * (0 to 8: rotation, offset, scale x y z), u8 kind before and after the keys, u8 1 when x is
    * solved as a Bezier curve (it gets a slope slot) or 0 for a Hermite cubic in x, u16 key count,
    * then per key an i16 x and five floats (value, incoming tangent x and y, outgoing tangent x
    * and y). Curve slots hold the curve's index plus one, 0 for none. The layout is inferred from
    * CurveFont's and RootSolver's reads.
    */
   public static void decodeCurves(CurveFont curves, PacketBuffer buffer) {
      curves.count = buffer.readUnsignedShort();
      int count = buffer.readUnsignedShort();
      FrameSet[] bones = curves.data.nodes == null ? new FrameSet[0] : (FrameSet[]) curves.data.nodes.data;
      curves.prevIndex = new int[bones.length * 9];
      curves.alphaCurves = new int[curves.data.count];
      curves.ranges = new int[count * 2];
      curves.kinds = new byte[count * 2];
      curves.flags = new int[count];
      curves.segIndex = new int[count];
      curves.bezier = new float[count * 5];
      Arrays.fill(curves.segIndex, -1);
      short[] xs = new short[0];
      float[] coeffs = new float[0];
      int keys = 0;
      int slots = 0;
      for (int i = 0; i < count; i++) {
         int targetType = buffer.readUnsignedByte();
         int index = buffer.readUnsignedShort();
         int component = buffer.readUnsignedByte();
         if (targetType == 0) {
            // Nine slots per bone: bone 3, component 4 goes to slot 3 * 9 + 4 = 31, which stores i
            // + 1, so 0 still means no curve.
            curves.prevIndex[index * 9 + component] = i + 1;
         } else {
            curves.alphaCurves[index] = i + 1;
         }
         curves.kinds[i * 2] = (byte) buffer.readUnsignedByte();
         curves.kinds[i * 2 + 1] = (byte) buffer.readUnsignedByte();
         // Bezier curves take consecutive six-float slope blocks: flag bytes 1, 0, 1 give offsets
         // 0, -1 and 6, and slopes later gets 2 * 6 = 12 floats.
         curves.flags[i] = buffer.readUnsignedByte() == 1 ? 6 * slots++ : -1;
         int keyCount = buffer.readUnsignedShort();
         // Both arrays grow by this curve's key count before its keys are read, so keys always
         // points at the next free key.
         xs = Arrays.copyOf(xs, keys + keyCount);
         coeffs = Arrays.copyOf(coeffs, (keys + keyCount) * 5);
         curves.ranges[i * 2] = keys;
         for (int k = 0; k < keyCount; k++, keys++) {
            xs[keys] = (short) buffer.readShortSigned();
            for (int c = 0; c < 5; c++) {
               coeffs[keys * 5 + c] = buffer.readFloat();
            }
         }
         // Each curve gets a half-open key span: two curves of 3 and 2 keys get [0, 3) and [3, 5).
         curves.ranges[i * 2 + 1] = keys;
      }
      curves.xs = xs;
      curves.coeffs = coeffs;
      curves.slopes = new float[slots * 6];
   }
}
