/*
 * Holds a 4×4 float matrix as sixteen fields in the layout that transformInto reads, with
 * translation in m12..m14 and the w row in m3, m7, m11 and m15. It offers in-place multiply,
 * inversion, loading from a quaternion plus translation, and point transforms. A shared pool of up
 * to 16 instances, guarded by the pool array's monitor, lets callers obtain a reset identity
 * matrix and hand it back with recycle instead of allocating. Every mutator overwrites this
 * instance, so a matrix shared between callers changes for all of them.
 */
package app.render;

import java.util.Objects;

import math.Arith;

public final class Matrix4 {

  /**
   * Number of recycled matrices held in pool; entries below this index are available, and obtain
   * and acquire pop from the top.
   */
  public static int poolSize = 0;
  public static final Matrix4[] pool = new Matrix4[16];

  /**
   * Fields are declared out of index order; the number in each name, not the declaration order,
   * gives its slot.
   */
  public float m1;
  public float m2;
  public float m11;
  public float m4;
  public float m9;
  public float m12;
  public float m8;
  public float m13;
  public float m3;
  public float m6;
  public float m7;
  public float m14;
  public float m0;
  public float m5;
  public float m10;
  public float m15;

  /**
   * Starts as identity: ones on m0, m5, m10 and m15, with every other element left at its default
   * zero.
   */
  public Matrix4() {
    m0 = 1.0F;
    m5 = 1.0F;
    m10 = 1.0F;
    m15 = 1.0F;
  }

  public Matrix4(final Matrix4 that) {
    this.set(that);
  }

  // Leaves every element zero.
  public Matrix4(final int i) {}

  /**
   * Pops the most recently recycled matrix and resets it to identity, or allocates a fresh
   * identity when the pool is empty. The whole check-and-pop runs under the pool lock, so two
   * threads never pop the same slot.
   */
  public static Matrix4 obtain() {
    synchronized (pool) {
      if (poolSize != 0) {
        final Matrix4 matrix4 = pool[--poolSize];
        matrix4.reset();
        return matrix4;
      }
      return new Matrix4();
    }
  }

  /**
   * Gives the same result as obtain. It decrements first and then reads pool[poolSize], which
   * after the decrement is the entry that was just reset.
   */
  public static Matrix4 acquire() {
    synchronized (pool) {
      if (poolSize != 0) {
        pool[--poolSize].reset();
        return pool[poolSize];
      }
      return new Matrix4();
    }
  }

  public final void reset() {
    m0 = 1.0F;
    m1 = 0.0F;
    m2 = 0.0F;
    m3 = 0.0F;
    m4 = 0.0F;
    m5 = 1.0F;
    m6 = 0.0F;
    m7 = 0.0F;
    m8 = 0.0F;
    m9 = 0.0F;
    m10 = 1.0F;
    m11 = 0.0F;
    m12 = 0.0F;
    m13 = 0.0F;
    m14 = 0.0F;
    m15 = 1.0F;
  }

  /**
   * Pushes this matrix for reuse if fewer than 16 are pooled, and otherwise drops it. The caller
   * must stop using it afterwards, because obtain may hand it out again and reset it.
   */
  public final void recycle() {
    synchronized (pool) {
      if (poolSize < 16) {
        pool[poolSize++] = this;
      }
    }
  }

  /**
   * Replaces this with the product whose element 4i+j is the sum over k of this[4i+k] times
   * other[4k+j]. All sixteen results go into temporaries first because each one still reads the
   * old fields. In the layout transformInto uses, the result applies this first and then other: a
   * translation this (m12=5) times a scale other (m0=2) yields m0=2 and m12=10.
   */
  public final void multiply(final Matrix4 other) {
    final float t0 = m3 * other.m12 + m2 * other.m8 + m0 * other.m0 + m1 * other.m4;
    final float t1 = m3 * other.m13 + m2 * other.m9 + m0 * other.m1 + m1 * other.m5;
    final float t2 = m3 * other.m14 + m2 * other.m10 + m0 * other.m2 + m1 * other.m6;
    final float t3 = m3 * other.m15 + m2 * other.m11 + m0 * other.m3 + m1 * other.m7;
    final float t4 = m7 * other.m12 + m6 * other.m8 + m4 * other.m0 + m5 * other.m4;
    final float t5 = m7 * other.m13 + m6 * other.m9 + m4 * other.m1 + m5 * other.m5;
    final float t6 = m7 * other.m14 + m6 * other.m10 + m4 * other.m2 + m5 * other.m6;
    final float t7 = m7 * other.m15 + m6 * other.m11 + m4 * other.m3 + m5 * other.m7;
    final float t8 = m11 * other.m12 + m10 * other.m8 + m8 * other.m0 + m9 * other.m4;
    final float t9 = m11 * other.m13 + m10 * other.m9 + m8 * other.m1 + m9 * other.m5;
    final float t10 = m11 * other.m14 + m10 * other.m10 + m8 * other.m2 + m9 * other.m6;
    final float t11 = m11 * other.m15 + m10 * other.m11 + m8 * other.m3 + m9 * other.m7;
    final float t12 = m15 * other.m12 + m14 * other.m8 + m12 * other.m0 + m13 * other.m4;
    final float t13 = m15 * other.m13 + m14 * other.m9 + m12 * other.m1 + m13 * other.m5;
    final float t14 = m15 * other.m14 + m14 * other.m10 + m12 * other.m2 + m13 * other.m6;
    final float t15 = m15 * other.m15 + m14 * other.m11 + m12 * other.m3 + m13 * other.m7;
    m0 = t0;
    m1 = t1;
    m2 = t2;
    m3 = t3;
    m4 = t4;
    m5 = t5;
    m6 = t6;
    m7 = t7;
    m8 = t8;
    m9 = t9;
    m10 = t10;
    m11 = t11;
    m12 = t12;
    m13 = t13;
    m14 = t14;
    m15 = t15;
  }

  /**
   * Loads rotation from the quaternion in transform.matrix into the upper 3×3 block and
   * translation into m12..m14, then zeroes m3, m7 and m11 and sets m15 to 1. Cross terms are added
   * twice rather than multiplied by two. The identity quaternion (w=1, others 0) gives an identity
   * rotation, since each diagonal reduces to w*w. Locals are named by pairs that differ from the
   * components they multiply; for example, xx is w*w.
   */
  public final void setFromTransform(final PooledTransform transform) {
    final Quaternion q = transform.matrix;
    final float xx = q.w * q.w;
    final float xy = q.w * q.x;
    final float xz = q.w * q.y;
    final float xw = q.w * q.z;
    final float yy = q.x * q.x;
    final float yz = q.y * q.x;
    final float yw = q.x * q.z;
    final float zz = q.y * q.y;
    final float zw = q.y * q.z;
    final float ww = q.z * q.z;
    m0 = xx + yy - ww - zz;
    m1 = xw + yz + xw + yz;
    m2 = yw - xz - xz + yw;
    m4 = yz - xw - xw + yz;
    m5 = xx + zz - yy - ww;
    m6 = zw + zw + xy + xy;
    m8 = yw + yw + xz + xz;
    m9 = zw - xy - xy + zw;
    m10 = xx + ww - zz - yy;
    m11 = 0.0F;
    m7 = 0.0F;
    m3 = 0.0F;
    final Vector3 t = transform.translation;
    m12 = t.x;
    m13 = t.y;
    m14 = t.z;
    m15 = 1.0F;
  }

  /**
   * Transforms the point (x, 0, y): y feeds the m8..m11 column that transformInto uses for z, and
   * the terms multiplied by 0 drop the m4..m7 column. The result is divided by the w row, so a w
   * of zero gives infinite or NaN components. With identity, (3, 4) returns (3, 0, 4).
   */
  public final Vector3 transformPoint(final float x, final float y) {
    final float tw = m3 * x + (m7 * 0.0F + m11 * y) + m15;
    final float invW = 1.0F / tw;
    final float tx = m0 * x + (m4 * 0.0F + m8 * y) + m12;
    final float ty = m1 * x + (m5 * 0.0F + m9 * y) + m13;
    final float tz = m6 * 0.0F + (m2 * x + m10 * y) + m14;
    return Game.obtainVec3(tx * invW, ty * invW, tz * invW);
  }

  /**
   * Compares all sixteen elements with Float.compare, so NaN equals NaN while 0.0 and -0.0 differ.
   * hashCode boxes the same sixteen values, which keeps the two consistent.
   */
  @Override
  public final boolean equals(final Object that) {
    if (this == that) return true;
    if (that == null || this.getClass() != that.getClass()) return false;
    final Matrix4 thatObj = (Matrix4) that;
    if (Float.compare(thatObj.m0, m0) != 0 || Float.compare(thatObj.m1, m1) != 0
        || Float.compare(thatObj.m2, m2) != 0 || Float.compare(thatObj.m3, m3) != 0
        || Float.compare(thatObj.m4, m4) != 0 || Float.compare(thatObj.m5, m5) != 0
        || Float.compare(thatObj.m6, m6) != 0 || Float.compare(thatObj.m7, m7) != 0
        || Float.compare(thatObj.m8, m8) != 0 || Float.compare(thatObj.m9, m9) != 0
        || Float.compare(thatObj.m10, m10) != 0 || Float.compare(thatObj.m11, m11) != 0
        || Float.compare(thatObj.m12, m12) != 0 || Float.compare(thatObj.m13, m13) != 0
        || Float.compare(thatObj.m14, m14) != 0 || Float.compare(thatObj.m15, m15) != 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns only the z coordinate of (x, y, z) after the transform, with no division by w; it
   * equals out[2] of transformInto.
   */
  public final float transformZ(final float x, final float y, final float z) {
    return m10 * z + m2 * x + m6 * y + m14;
  }

  public final void invert() {
    // The elements are copied to locals so every formula below reads the original values; the
    // fields are replaced only after all sixteen results exist.
    final float x0 = m0;
    final float x1 = m1;
    final float x2 = m2;
    final float x3 = m3;
    final float x4 = m4;
    final float x5 = m5;
    final float x6 = m6;
    final float x7 = m7;
    final float x8 = m8;
    final float x9 = m9;
    final float x10 = m10;
    final float x11 = m11;
    final float x12 = m12;
    final float x13 = m13;
    final float x14 = m14;
    final float x15 = m15;
    // Cofactor inverse; a singular matrix gives non-finite elements.
    final float x6x3 = x6 * x3;
    final float x6x3x9x12 = x6x3 * x9 * x12;
    final float x5x3 = x5 * x3;
    final float x4x3 = x4 * x3;
    final float x7x2 = x7 * x2;
    final float detSum0 = x4x3 * x10 * x13 + x5x3 * x8 * x14;
    final float x5x2 = x5 * x2;
    final float detSum1 = Arith.addProduct(x5x2, x11, x12, x7x2 * x8 * x13);
    final float x4x2 = x4 * x2;
    final float x7x1 = x7 * x1;
    final float detSum2 = Arith.addProduct(x7x1, x10, x12, x4x2 * x9 * x15);
    final float x6x1 = x6 * x1;
    final float x4x1 = x4 * x1;
    final float detSum3 = Arith.addProduct(x4x1, x11, x14, x6x1 * x8 * x15);
    final float x7x0 = x7 * x0;
    final float x6x0 = x6 * x0;
    final float detSum4 = Arith.addProduct(x6x0, x11, x13, x7x0 * x9 * x14);
    final float x5x0 = x5 * x0;
    // c is the reciprocal of the determinant, accumulated through the nested Arith calls and the
    // detSum partial sums; each l value below is a cofactor scaled by c.
    final float c = 1.0F / (Arith.subtractProduct(x5x3, x10, x12,
        Arith.subtractProduct(x7x2, x9, x12,
            Arith.subtractProduct(x4x2, x11, x13,
                Arith.subtractProduct(x6x1, x11, x12,
                    Arith.subtractProduct(x7x0, x10, x13,
                        Arith.subtractProduct(x5x0, x11, x14, x5x0 * x10 * x15)
                            - x6x0 * x9 * x15 + detSum4)
                        - x4x1 * x10 * x15 + detSum3)
                    - x7x1 * x8 * x14 + detSum2)
                - x5x2 * x8 * x15 + detSum1)
            - x4x3 * x9 * x14 + detSum0)
        - x6x3 * x8 * x13 + x6x3x9x12);
    final float sum0 = Arith.addProduct(x11, x6, x13, x7 * x9 * x14);
    final float l0 = (Arith.subtractProduct(x5, x11, x14, x5 * x10 * x15) - x6 * x9 * x15 + sum0
        - x7 * x10 * x13) * c;
    final float l1 = (Arith.subtractProduct(x11, x2, x13,
        Arith.addProduct(x11, x1, x14, Arith.addProduct(-x1, x10, x15, x2 * x9 * x15)))
        - x9 * x3 * x14 + x10 * x3 * x13) * c;
    final float sum1 = Arith.addProduct(x7, x2, x13, x5 * x3 * x14);
    final float l2 = (Arith.subtractProduct(x7, x1, x14, x6 * x1 * x15) - x5 * x2 * x15 + sum1
        - x6 * x3 * x13) * c;
    final float l3 = (Arith.subtractProduct(x7, x2, x9,
        Arith.addProduct(x7, x1, x10, Arith.addProduct(-x1, x6, x11, x5 * x2 * x11)))
        - x5 * x3 * x10 + x6 * x3 * x9) * c;
    final float l4 = (Arith.subtractProduct(x11, x6, x12,
        Arith.addProduct(x4, x11, x14, Arith.addProduct(-x4, x10, x15, x6 * x8 * x15)))
        - x7 * x8 * x14 + x7 * x10 * x12) * c;
    final float sum2 = Arith.addProduct(x11, x2, x12, x8 * x3 * x14);
    final float l5 = (Arith.subtractProduct(x11, x0, x14, x10 * x0 * x15) - x2 * x8 * x15 + sum2
        - x10 * x3 * x12) * c;
    final float l6 = (Arith.subtractProduct(x7, x2, x12,
        Arith.addProduct(x7, x0, x14, Arith.addProduct(-x0, x6, x15, x4 * x2 * x15)))
        - x4 * x3 * x14 + x6 * x3 * x12) * c;
    final float sum3 = Arith.addProduct(x7, x2, x8, x4 * x3 * x10);
    final float l7 = (Arith.subtractProduct(x7, x0, x10, x6 * x0 * x11) - x4 * x2 * x11 + sum3
        - x6 * x3 * x8) * c;
    final float sum4 = Arith.addProduct(x5, x11, x12, x7 * x8 * x13);
    final float l8 = (Arith.subtractProduct(x4, x11, x13, x4 * x9 * x15) - x5 * x8 * x15 + sum4
        - x7 * x9 * x12) * c;
    final float l9 = (Arith.subtractProduct(x11, x1, x12,
        Arith.addProduct(x11, x0, x13, Arith.addProduct(-x0, x9, x15, x8 * x1 * x15)))
        - x8 * x3 * x13 + x9 * x3 * x12) * c;
    final float sum5 = Arith.addProduct(x7, x1, x12, x4 * x3 * x13);
    final float l10 = (Arith.subtractProduct(x7, x0, x13, x5 * x0 * x15) - x4 * x1 * x15 + sum5
        - x5 * x3 * x12) * c;
    final float l11 = (Arith.subtractProduct(x7, x1, x8,
        Arith.addProduct(x7, x0, x9, Arith.addProduct(-x0, x5, x11, x4 * x1 * x11)))
        - x4 * x3 * x9 + x5 * x3 * x8) * c;
    final float l12 = (Arith.subtractProduct(x5, x10, x12,
        Arith.addProduct(x4, x10, x13, Arith.addProduct(-x4, x9, x14, x5 * x8 * x14)))
        - x6 * x8 * x13 + x6 * x9 * x12) * c;
    final float sum6 = Arith.addProduct(x10, x1, x12, x2 * x8 * x13);
    final float l13 = (Arith.subtractProduct(x10, x0, x13, x0 * x9 * x14) - x8 * x1 * x14 + sum6
        - x2 * x9 * x12) * c;
    final float l14 = (Arith.subtractProduct(x6, x1, x12,
        Arith.addProduct(x6, x0, x13, Arith.addProduct(-x0, x5, x14, x4 * x1 * x14)))
        - x4 * x2 * x13 + x5 * x2 * x12) * c;
    final float sum7 = Arith.addProduct(x6, x1, x8, x4 * x2 * x9);
    final float l15 = (Arith.subtractProduct(x6, x0, x9, x5 * x0 * x10) - x4 * x1 * x10 + sum7
        - x5 * x2 * x8) * c;
    // All sixteen results are written back together, leaving this holding the inverse.
    m0 = l0;
    m1 = l1;
    m2 = l2;
    m3 = l3;
    m4 = l4;
    m5 = l5;
    m6 = l6;
    m7 = l7;
    m8 = l8;
    m9 = l9;
    m10 = l10;
    m11 = l11;
    m12 = l12;
    m13 = l13;
    m14 = l14;
    m15 = l15;
  }

  /**
   * Copies every element from other. The copy constructor uses it, and passing this itself leaves
   * the matrix unchanged.
   */
  public final void set(final Matrix4 other) {
    m0 = other.m0;
    m1 = other.m1;
    m2 = other.m2;
    m3 = other.m3;
    m4 = other.m4;
    m5 = other.m5;
    m6 = other.m6;
    m7 = other.m7;
    m8 = other.m8;
    m9 = other.m9;
    m10 = other.m10;
    m11 = other.m11;
    m12 = other.m12;
    m13 = other.m13;
    m14 = other.m14;
    m15 = other.m15;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(m0, m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11, m12, m13, m14, m15);
  }

  /**
   * Writes the transformed (x, y, z) to out[0..2] without dividing by w. out needs at least three
   * slots, and w goes to out[3] only when the array is longer. With m12=5 and identity otherwise,
   * (1, 2, 3) gives 6, 2, 3 and, for a four-slot array, w = 1.
   */
  public final void transformInto(final float x, final float y, final float z, final float[] out) {
    out[0] = m0 * x + (m4 * y + m8 * z) + m12;
    out[1] = m1 * x + (m5 * y + m9 * z) + m13;
    out[2] = m6 * y + (m2 * x + m10 * z) + m14;
    if (out.length > 3) {
      out[3] = m3 * x + (m7 * y + m11 * z) + m15;
    }
  }

  @Override
  public final String toString() {
    return "Mat4{"
        + "m0=" + m0
        + ", m1=" + m1
        + ", m2=" + m2
        + ", m3=" + m3
        + ", m4=" + m4
        + ", m5=" + m5
        + ", m6=" + m6
        + ", m7=" + m7
        + ", m8=" + m8
        + ", m9=" + m9
        + ", m10=" + m10
        + ", m11=" + m11
        + ", m12=" + m12
        + ", m13=" + m13
        + ", m14=" + m14
        + ", m15=" + m15
        + '}';
  }
}
